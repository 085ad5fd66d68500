/*
 * Wraps a payment terminal's card reader, printer, key store and core services behind synchronized
 * methods. Most methods forward to SDK objects and either return the int codes or turn nonzero
 * codes into GediException. initialize must run first: it creates those SDK objects, finds a
 * system manager class by reflection for the install, key and reboot calls, binds the factory
 * service when a marker class is present, and records whether the image is an old build. Some
 * methods replace a dead SDK object before rethrowing. On two specific models, a few card calls
 * force the card2 type to 1 for the duration of the call and then restore it.
 */
package gedi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Button;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalrarix.sdk4.libbasebinder.BankCard;
import jalrarix.sdk4.libbasebinder.Core;
import jalrarix.sdk4.libbasebinder.HexUtils;
import jalrarix.sdk4.libbasebinder.KeyService;
import jalrarix.sdk4.libbasebinder.Printer;

class FactoryServiceBridge {
    private static final Logger log = Logger.getLogger(FactoryServiceBridge.class.getName());
    private Context context;
    private Core core;
    private KeyService keyService;
    private BankCard bankCard;
    private Printer printer;
    /**
     * Set in initialize together with serviceObject, and stays null if the reflective lookup
     * fails, so every reflective member call below depends on it.
     */
    private Class serviceClass;
    /**
     * Filled in only when the connection callback delivers a non-null binder, and stays null
     * otherwise, which disables the fallback in updateClearPinWk.
     */
    private FactoryInterface factoryService;
    private Object serviceObject;
    /**
     * Set by checkKmsVersion during initialize and never cleared afterwards.
     */
    private boolean oldBuild = false;

    FactoryServiceBridge(Context context) {
        this.context = context;
    }

    /**
     * Reads the bytes as a big-endian number, e.g. {0x01, 0x02} gives 0x0102 = 258, and null or
     * empty input gives 0. With four bytes, a first byte of 0x80 or more makes the result
     * negative.
     */
    private static int bytesToInt(byte[] b) {
        int value = 0;

        if (b == null || b.length == 0) {
            return 0;
        }

        for (int i = 0; i < b.length; i++) {
            value += (b[i] & (0x000000FF)) << (8 * (b.length - i - 1));
        }

        return value;
    }

    /**
     * Returns null unless exactly one service answers the intent, so both no match and more than
     * one match are rejected. The returned copy keeps the action and extras and adds the resolved
     * component.
     */
    public static Intent getExplicitIntent(Context context, Intent intent) {

        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(intent, 0);

        // Make sure only one match was found
        if (resolveInfo == null || resolveInfo.size() != 1) {
            log.debug("[getExplicitIntent] Service not found");
            return null;
        }

        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);

        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(intent);

        // Set the component to be explicit
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    private void enableScheduledReboot(boolean enable) throws Exception {
        // The flag crosses the reflective call as the string "1" or "0", not as a boolean.
        serviceClass.getMethod("enableScheduledReboot", String.class).invoke(serviceObject, (enable ? "1" : "0"));
    }

    private void bindFactoryService() {
        try {
            Intent intent = new Intent();
            intent.setAction("br.com.alvonia.service.FactoryService");
            // If getExplicitIntent returned null, copying it throws, the catch below logs it, and
            // no bind is attempted.
            Intent eintent = new Intent(getExplicitIntent(context, intent));
            // BIND_AUTO_CREATE starts the service if needed, and factoryService is set later,
            // asynchronously, by onServiceConnected rather than here.
            boolean flag = context.bindService(eintent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            log.debug("[bindService] flag={}", flag);
        } catch (Exception e) {
            log.warn("[bindService] Error. ", e);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            log.debug("[onServiceConnected]");

            if (service != null) {
                log.debug("[onServiceConnected] binder={}", service.toString());
                // Gives a Proxy for a remote service, or the local object when the service lives
                // in this process.
                factoryService = FactoryInterface.Stub.asInterface(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // factoryService keeps its last value after a disconnect.
            log.debug("[onServiceDisconnected]");
        }

    };

    private void broadcastPrintInfo(int nLength) {
        Intent intent = new Intent();
        intent.setAction("br.com.alvonia.gedi.printinfo");
        intent.putExtra("PACKGENAME", context.getPackageName());
        intent.putExtra("USEPAPER", nLength);
        // Lets receivers in packages that are currently stopped get the broadcast as well.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    private void setCard2Type(int card2Type) {
        try {
            // Missing methods and invoke failures are only printed, so callers carry on as if the
            // setting had been applied.
            Method method = serviceClass.getMethod("setCard2Type", int.class);
            method.invoke(serviceObject, card2Type);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void checkKmsVersion() {
        log.info("[Kms] Image version={}", Build.DISPLAY);

        // Images of these lines built before 2018-08-20 are flagged as old builds
        Pattern pBuild = Pattern.compile("^(WPOS-3_V1.01|WPOS-MINI_P0_V00.01)_(\\d{6}).*");
        // Build.DISPLAY must start with one of the two prefixes, followed by an underscore and six
        // digits, and any other name leaves oldBuild false.
        Matcher mBuild = pBuild.matcher(Build.DISPLAY);

        if (mBuild.matches()) {
            String sBuildDate = mBuild.group(2);
            // Six-digit strings of equal length compare lexically in the same order as numbers, so
            // a build group below the threshold string sets the flag.
            if (sBuildDate.compareTo("180820") < 0) {
                oldBuild = true;
            }
        }
    }

    private GEDI_e_Ret mapKmsError(int ret) {
        // Only 0 counts as success, and every code other than 0 and 165 falls through to
        // KMS_ERROR.
        switch (ret) {
            case 0:
                return GEDI_e_Ret.OK;
            case 165:
                return GEDI_e_Ret.KMS_INVALID_KEY;
            default:
                return GEDI_e_Ret.KMS_ERROR;
        }
    }

    private String getInstallKey() {

        try {
            PackageManager pm = context.getPackageManager();

            // Outside an incoming binder call, getCallingUid returns this process's own uid, so
            // the lookup then names this app.
            String packageName = pm.getNameForUid(Binder.getCallingUid());

            // Looked up by reflection on the PackageManager implementation at run time. Any
            // failure returns an empty string, which isFactoryMode treats as not factory.
            Method method = pm.getClass().getMethod("getInstallKey", String.class);

            return (String) method.invoke(pm, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private int getCard2Type() {
        try {
            Method method = serviceClass.getMethod("getCard2Type");
            // A reflective failure returns 0, and that 0 is what readCard and the similar methods
            // later restore as the setting.
            return (int) method.invoke(serviceObject);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * On the two listed models with mode 16640, the card2 type is forced to 1 for the read. The
     * previous value is then put back, even when the read fails, so later operations see the
     * original setting.
     */
    synchronized int readCard(byte cardType, int mode, int timeout, byte[] apData, int[] aplen, String pkgname) throws RemoteException {
        int card2Type = 0;
        String model = Build.MODEL;
        if (model.equals("GPOS700 MINI") || model.equals("GPOS700X")) {
            if (mode == 16640) {
                // Read before forcing 1 so that the finally block can put it back. The model and
                // mode tests are repeated there so that the value is restored only when the
                // override was applied.
                card2Type = getCard2Type();
                setCard2Type(1);
            }
        }
        int iret;
        try {
            iret = bankCard.readCard(cardType, mode, timeout, apData, aplen, pkgname);
        } finally {
            if (model.equals("GPOS700 MINI") || model.equals("GPOS700X")) {
                if (mode == 16640)
                    setCard2Type(card2Type);
            }
        }
        return iret;
    }

    synchronized int printPaper(int length) throws RemoteException {
        // The print result is returned whatever the mileage query does afterwards.
        int nRet = printer.printPaper_trade(5, length);

        // Four bytes, decoded big-endian by bytesToInt before broadcasting.
        byte[] mileage = new byte[4];
        // Reading the mileage passes flag 1, and a nonzero result only skips the broadcast.
        if (getPrinterMileage(mileage) == 0) {
            // Broadcast to increase printer mileage
            broadcastPrintInfo(bytesToInt(mileage));
        }

        return nRet;
    }

    synchronized int openCloseCardReader(int cardType, int mode) throws RemoteException {
        int card2Type = 0;
        String model = Build.MODEL;
        if (model.equals("GPOS700 MINI") || model.equals("GPOS700X")) {
            // Same save, force and restore sequence as readCard, but triggered by cardType 65
            // instead of by the mode.
            if (cardType == 65) {
                card2Type = getCard2Type();
                setCard2Type(1);
            }
        }
        int iret;
        try {
            iret = bankCard.openCloseCardReader(cardType, mode);
        } finally {
            if (model.equals("GPOS700 MINI") || model.equals("GPOS700X")) {
                if (cardType == 65)
                    setCard2Type(card2Type);
            }
        }
        return iret;
    }

    synchronized int m1CardValueOperation(int operation, int block, int value, int transferBlock) throws RemoteException {
        return bankCard.m1CardValueOperation(operation, block, value, transferBlock);
    }

    synchronized int ledControl(int mode, int led1, int led2, int led3, int led4) throws RemoteException {
        return core.led(mode, led1, led2, led3, led4);
    }

    synchronized int spUpdate(int fileType, int keyType, int algorithm, int keyLen, byte[] fileData, byte[] keyData, int[] crc) throws RemoteException {
        return core.spUpdate(fileType, keyType, algorithm, keyLen, fileData, keyData, crc);
    }

    synchronized int m1CardKeyAuth(int keyType, int block, int keyLen, byte[] key, int uidLen, byte[] uid) throws RemoteException {
        return bankCard.m1CardKeyAuth(keyType, block, keyLen, key, uidLen, uid);
    }

    synchronized int cardReaderDetect(int waittime, int cardtype, int timeouttype, byte[] outline, int[] outlen, String pkgname) throws RemoteException {
        int nRet;

        try {
            nRet = bankCard.cardReaderDetact(waittime, cardtype, timeouttype, outline, outlen, pkgname);
        } catch (DeadObjectException | NullPointerException e) {
            // A dead binder or a null from the SDK replaces bankCard with a fresh instance so the
            // next call starts anew. The original exception still reaches the caller.
            bankCard = new BankCard(context);
            throw e;
        }

        return nRet;
    }

    synchronized int m1CardWriteBlockData(int block, int len, byte[] data) throws RemoteException {
        return bankCard.m1CardWriteBlockData(block, len, data);
    }

    synchronized int startPinInput(int keytype, String accnumber, int minlen, int maxlen, int timeout, int timeoutcallback, byte[] randdata, int keyindex, byte[] pinblock, CallbackListener listener) throws RemoteException {
        return core.startPinInput(keytype, accnumber, minlen, maxlen, timeout, timeoutcallback, randdata, keyindex, pinblock, listener);
    }

    synchronized int nfcTagWriteBlock(int address_addr, byte[] writeMsg) throws RemoteException {
        return bankCard.NFCTagWriteBlock(address_addr, writeMsg);
    }

    synchronized int sendApdu(int cardtype, byte[] APDU_Info, int sendlen, byte[] rxbuf, int[] rxlen) throws RemoteException {
        int card2Type = 0;
        String model = Build.MODEL;
        if (model.equals("GPOS700 MINI") || model.equals("GPOS700X")) {
            // Same sequence as readCard, here triggered by cardtype 37120.
            if (cardtype == 37120) {
                card2Type = getCard2Type();
                setCard2Type(1);
            }
        }
        int iret;
        try {
            iret = bankCard.sendAPDU(cardtype, APDU_Info, sendlen, rxbuf, rxlen);
        } finally {
            if (model.equals("GPOS700 MINI") || model.equals("GPOS700X")) {
                if (cardtype == 37120)
                    setCard2Type(card2Type);
            }
        }
        return iret;
    }

    synchronized int m0GetSignData(int address, byte[] sign, int[] signLen) throws RemoteException {
        return bankCard.M0GetSignData(address, sign, signLen);
    }

    synchronized int queryKeyInfo(int keytype, String[] keyinfo) throws RemoteException {
        return keyService.queryKeyInfo(keytype, keyinfo);
    }

    synchronized int printImage(Bitmap bmp, int width, int height, Printer.Align align, int leftRightAdjust) throws RemoteException {
      return printer.printImageBase(bmp, width, height, align, leftRightAdjust);
    }

    synchronized int queryString(String pkgname) throws RemoteException {
        return keyService.queryString(pkgname);
    }

    synchronized int queryWithIndex(String pkgname, int keytype) throws RemoteException {
        int nRet;

        try {
            nRet = keyService.queryWithIndex(pkgname, keytype);
        } catch (DeadObjectException e) {
            // Only DeadObjectException resets keyService here; other failures propagate and leave
            // the existing instance in place.
            keyService = new KeyService(context);
            throw e;
        }

        return nRet;
    }

    synchronized int printPdf417(String barcode, int width, int height, int leftRightAdjust) throws RemoteException {
        return printer.printPDF417(barcode, width, height, leftRightAdjust);
    }

    synchronized int processKeyData(String pkgname, int algflag, int ktype, byte[] encpTlv, int[] endkcv) throws RemoteException {
        return keyService.processKeyData(pkgname, algflag, ktype, encpTlv, endkcv);
    }

    synchronized int printBarcode(String barcode, Printer.BarcodeType type, Printer.BarcodeWidth width, int height, int leftRightAdjust) throws RemoteException {
        return printer.printBarCodeBase(barcode, type, width, height, leftRightAdjust);
    }

    synchronized int getKsn(String pkgname, byte[] serial) throws RemoteException {
        // Room for 16 bytes from the key service, and rawLen is used only in the log line.
        byte[] rawksn = new byte[16];
        int[] rawLen = new int[1];
        // A nonzero code is returned before serial is touched. On success, serial receives ten
        // bytes taken from a fixed offset regardless of rawLen, so it needs room for at least 10
        // bytes or arraycopy throws.
        int nRet = keyService.getKsn(pkgname, rawksn, rawLen);
        if (nRet != 0) {
            log.debug("[GetKSN] GetKSN error. Index:{}; Error:{}", pkgname, nRet);
            return nRet;
        }

        log.debug("[GetKSN] ksnlen={}; ksn={}", rawLen[0], HexUtils.toHexString(rawksn, rawLen[0]));

        // Copy the 10 bytes that follow the 2-byte prefix
        System.arraycopy(rawksn, 2, serial, 0, 10);

        return 0;
    }

    synchronized int m0CardKeyAuth(byte[] key, int keyLen, byte[] pack, int[] packLen) throws RemoteException {
        return bankCard.M0CardKeyAuth(key, keyLen, pack, packLen);
    }

    /**
     * Not synchronized, so unlike the surrounding device calls it runs without holding the
     * bridge's monitor.
     */
    int generatePinPrepareData(byte[] pinpadInfo, Button zero, Button one, Button two, Button three, Button four, Button five, Button six, Button seven, Button eight, Button nine, Button clearAll, Button clearOne, Button backspace, Activity rootview) {
        return core.generatePINPrepareData(pinpadInfo, zero, one, two, three, four, five, six, seven, eight, nine, clearAll, clearOne, backspace, rootview);
    }

    synchronized int getCardSnFunction(byte[] outline, int[] outlen) throws RemoteException {
        return bankCard.getCardSNFunction(outline, outlen);
    }

    synchronized int getPrinterStatus(int[] status) throws RemoteException {
        return printer.getPrinterStatus(status);
    }

    /**
     * keyService is tried first; factoryService is used only after that fails. That fallback needs
     * the bind from initialize to have completed; without it, the key service's failure alone
     * raises 12202, as does a failure of both calls.
     */
    synchronized void updateClearPinWk(int keyType, int algorithm, int encryptKeyType, byte[] certData, byte[] key, boolean isCheck, int checkValLen, byte[] checkVal, String packageName, int flag) throws RemoteException, GediException {
        int ret = keyService.updateKeyWithAlgorithmBr(keyType, algorithm, encryptKeyType, certData, key, isCheck, checkValLen, checkVal, packageName, flag);
        if (ret != 0) {

            log.error("[updateClearPinWK] updateKeyWithAlgorithm_br ret: {}", ret);

            // If failed, fall back to the factory service
            if (factoryService != null) {
                // A RemoteException here propagates as it is rather than becoming 12202. Otherwise
                // this result replaces the first one in the check below.
                ret = factoryService.updateKeyWithAlgorithm(keyType, algorithm, encryptKeyType, certData, key, isCheck, checkValLen, checkVal, packageName, flag);
            }
            if (ret != 0) {
                throw new GediException(12202, "[updateClearPinWK] updateKeyWithAlgorithm ret: " + ret);
            }
        }
    }

    synchronized void dataEnDecryptEx(int algorithmFlag, int operationmode, String pkgname, int encryptmode, int vectorlen, byte[] vectordata, int datalen, byte[] datain, int pddmode, byte[] dataout, int[] outlen) throws RemoteException, GediException {
        log.debug("[dataEnDecryptEx] algorithmFlag: {}", algorithmFlag);
        log.debug("[dataEnDecryptEx] operationmode: {}", operationmode);
        log.debug("[dataEnDecryptEx] pkgname: {}", pkgname);
        log.debug("[dataEnDecryptEx] encryptmode: {}", encryptmode);
        log.debug("[dataEnDecryptEx] vectorlen: {}", vectorlen);
        log.debug("[dataEnDecryptEx] datalen: {}", datalen);
        log.debug("[dataEnDecryptEx] pddmode: {}", pddmode);

        // dataout and outlen are filled by the core call. Any nonzero code, whatever its value,
        // becomes KMS_ERROR, and only the log keeps the raw code.
        int ret = core.dataEnDecryptEx(algorithmFlag, operationmode, pkgname, encryptmode, vectorlen, vectordata, datalen, datain, pddmode, dataout, outlen);

        if (ret != 0) {
            log.error("[dataEnDecryptEx] ret: {}", ret);

            throw new GediException(GEDI_e_Ret.KMS_ERROR);
        }
    }

    synchronized void injectIksn(String alias, int algflag, byte[] encpTlv) throws RemoteException, GediException {
        // Any nonzero code becomes KMS_ERROR, and the alias and raw code go only to the log.
        int returnCode = keyService.injectIksn(alias, algflag, encpTlv);
        if (returnCode != 0) {
            log.error("[InjectIKSN] Error. Index:{}; Error:{}", alias, returnCode);
            throw new GediException(GEDI_e_Ret.KMS_ERROR);
        }
    }

    synchronized void setDefaultLauncher(String packageName, String activityName) throws Exception {
        // Like the other reflective calls, this needs serviceClass and serviceObject from
        // initialize, and failures inside the service arrive wrapped in InvocationTargetException.
        serviceClass.getMethod("setDefaultLauncher", String.class, String.class).invoke(serviceObject, packageName, activityName);
    }

    synchronized int readCardWithFallback(byte cardType, int mode, int timeout, byte[] apData, int[] aplen, String pkgname) throws RemoteException {
        int iret;

        try {
            // Any exception from the millisecond variant, not only a remote one, triggers the
            // fallback. Rounding up means 1500 ms becomes 2 s, 1000 ms becomes 1 s and 0 stays 0.
            // Exceptions from the fallback call propagate.
            iret = bankCard.readCardms(cardType, mode, timeout, apData, aplen, pkgname);
        } catch (Exception e) {
            // Fall back to readCard with the millisecond timeout rounded up to seconds
            iret = bankCard.readCard(cardType, mode, (timeout + 999) / 1000, apData, aplen, pkgname);
        }

        return iret;
    }

    synchronized int startPinInputForIpek(int keytype, String accnumber, int minlen, int maxlen, int timeout, int timeoutcallback, byte[] randdata, int keyindex, byte[] pinblock, CallbackListener listener) throws RemoteException {
        return core.startPinInputForIPEK(keytype, accnumber, minlen, maxlen, timeout, timeoutcallback, randdata, keyindex, pinblock, listener);
    }

    synchronized int generateRandomNum(int len, byte[] outbuf) throws RemoteException {
        return core.genereateRandomNum(len, outbuf);
    }

    synchronized int nfcTagReadBlock(int address_addr, byte[] response, int[] outlen) throws RemoteException {
        return bankCard.NFCTagReadBlock(address_addr, response, outlen);
    }

    synchronized int getDateTime(byte[] datetime) throws RemoteException {
        return core.getDateTime(datetime);
    }

    synchronized int getDevicesVersion(byte[] data, int[] len) throws RemoteException {
        return core.getDevicesVersion(data, len);
    }

    synchronized void updateKeyChecked(int keyType, int algorithm, int encryptKeyType, byte[] certData, byte[] key, boolean isCheck, int checkValLen, byte[] checkVal, String packageName, int flag) throws RemoteException, GediException {
        int ret = keyService.updateKeyWithAlgorithm(keyType, algorithm, encryptKeyType, certData, key, isCheck, checkValLen, checkVal, packageName, flag);
        if (ret != 0) {
            // mapKmsError picks the result code, so 165 surfaces as KMS_INVALID_KEY. The message
            // keeps the package name and the raw code.
            throw new GediException(mapKmsError(ret), String.format("[updateKeyWithAlgorithm] Error. Package:%s; Ret:%d", packageName, ret));
        }
    }

    synchronized void dataEnDecryptForIpek(int algorithmFlag, int operationmode, String pkgname, int encryptmode, int vectorlen, byte[] vectordata, int datalen, byte[] datain, int pddmode, byte[] dataout, int[] outlen) throws RemoteException, GediException {

        int ret = core.dataEnDecryptForIPEK(algorithmFlag, operationmode, pkgname, encryptmode, vectorlen, vectordata, datalen, datain, pddmode, dataout, outlen);

        if (ret != 0) {
            log.error("[dataEnDecryptForIPEK] ret: {}", ret);
            // As in dataEnDecryptEx, the raw code is only logged and the exception always carries
            // KMS_ERROR.
            throw new GediException(GEDI_e_Ret.KMS_ERROR);
        }
    }

    synchronized void setPrivateAdbKey(String keyFileName) throws Exception {
        serviceClass.getMethod("setPrivateAdbKey", String.class).invoke(serviceObject, keyFileName);
    }

    synchronized int buzzer() throws RemoteException {
        return core.buzzer();
    }

    synchronized int m1CardReadBlockData(int block_addr, byte[] outbuf, int[] outlen) throws RemoteException {
        return bankCard.m1CardReadBlockData(block_addr, outbuf, outlen);
    }

    synchronized int setCustomerKey(String pEsn) throws Exception {
        Method method = serviceClass.getMethod("setCustomerKey", String.class);
        return (Integer) method.invoke(serviceObject, pEsn);
    }

    synchronized int getPrinterMileage(byte[] mileage) throws RemoteException {
        // Flag 1 reads the mileage into the caller's buffer, while clearPrinterMileage passes 0.
        return printer.Get_ClearPrinterMileage(1, mileage);
    }

    synchronized int readContactlessInfo(byte[] outline, int[] outlen) throws RemoteException {
        return bankCard.readContactlessInfo(outline, outlen);
    }

    synchronized void updateKeyWithAlgorithmLogged(int keyType, int algorithm, int encryptKeyType, byte[] certData, byte[] key, boolean isCheck, int checkValLen, byte[] checkVal, String packageName, int flag) throws RemoteException, GediException {
        // The key bytes themselves are never logged, only their length, while certificate data and
        // check value are logged in hex.
        log.debug("[updateKeyWithAlgorithm_br] KeyType: " + keyType);
        log.debug("[updateKeyWithAlgorithm_br] Algorithm: " + algorithm);
        log.debug("[updateKeyWithAlgorithm_br] EncryptKeyType: " + encryptKeyType);
        log.debug("[updateKeyWithAlgorithm_br] CertData: " + HexUtils.toHexString(certData));
        log.debug("[updateKeyWithAlgorithm_br] key length: " + (key == null ? 0 : key.length));
        log.debug("[updateKeyWithAlgorithm_br] isCheck: " + isCheck);
        log.debug("[updateKeyWithAlgorithm_br] checkvallen: " + checkValLen);
        log.debug("[updateKeyWithAlgorithm_br] checkval: " + HexUtils.toHexString(checkVal));

        // Unlike updateClearPinWk there is no factory fallback: any nonzero code becomes
        // KMS_ERROR.
        int ret = keyService.updateKeyWithAlgorithmBr(keyType, algorithm, encryptKeyType, certData, key, isCheck, checkValLen, checkVal, packageName, flag);

        if (ret != 0) {
            throw new GediException(GEDI_e_Ret.KMS_ERROR, "[updateKeyWithAlgorithm_br] ret: " + ret);
        }
    }

    synchronized int setGrayLevel(int level) throws RemoteException {
        return printer.setGrayLevel(level);
    }

    synchronized void setCustomerSn(String pEsn) throws Exception {
        Method method = serviceClass.getMethod("setCustomerSN", String.class);
        method.invoke(serviceObject, pEsn);
    }

    synchronized int clearPrintDataCache() throws RemoteException {
        return printer.clearPrintDataCache();
    }

    synchronized int setEnhancedKey(String pEsn) throws Exception {
        Method method = serviceClass.getMethod("setEnhancedKey", String.class);
        return (Integer) method.invoke(serviceObject, pEsn);
    }

    synchronized int getKeyVersion() throws RemoteException {
        return keyService.getKeyVersion();
    }

    synchronized int setFactoryKey(String pEsn) throws Exception {
        Method method = serviceClass.getMethod("setFactoryKey", String.class);
        return (Integer) method.invoke(serviceObject, pEsn);
    }

    synchronized void setScheduledReboot(String pEsn) throws Exception {
        Method method = serviceClass.getMethod("setScheduledReboot", String.class);
        // The time is set first and the schedule enabled second, through enableScheduledReboot
        // sending "1".
        method.invoke(serviceObject, pEsn);

        enableScheduledReboot(true);
    }

    synchronized boolean silentInstallKeepUserdata(String packageName) throws Exception {
        Method method = serviceClass.getMethod("silentInstallKeepUserdata", String.class);
        return (Boolean) method.invoke(serviceObject, packageName);
    }

    synchronized int silentInstallKeepUserdataEx(String packageName) throws Exception {
        Method method = serviceClass.getMethod("silentInstallKeepUserdataEx", String.class);
        return (Integer) method.invoke(serviceObject, packageName);
    }

    synchronized X509Certificate getCustomerKey() throws Exception {
        Method method = serviceClass.getMethod("getCustomerKey");
        return (X509Certificate) method.invoke(serviceObject);
    }

    synchronized String getCustomerSn() throws Exception {
        Method method = serviceClass.getMethod("getCustomerSN");
        return (String) method.invoke(serviceObject);
    }

    synchronized boolean silentUninstall(String packageName) throws Exception {
        Method method = serviceClass.getMethod("silentUninstall", String.class);
        return (Boolean) method.invoke(serviceObject, packageName);
    }

    synchronized int silentUninstallEx(String packageName) throws Exception {
        Method method = serviceClass.getMethod("silentUninstallEx", String.class);
        return (Integer) method.invoke(serviceObject, packageName);
    }

    synchronized X509Certificate getEnhancedKey() throws Exception {
        Method method = serviceClass.getMethod("getEnhancedKey");
        return (X509Certificate) method.invoke(serviceObject);
    }

    synchronized X509Certificate getFactoryKey() throws Exception {
        Method method = serviceClass.getMethod("getFactoryKey");
        return (X509Certificate) method.invoke(serviceObject);
    }

    synchronized void systemUpdate(String path) throws Exception {
        Method method = serviceClass.getMethod("systemUpdate", String.class);
        method.invoke(serviceObject, path);
    }

    synchronized String getFinanCertVersion() throws Exception {
        return core.getFinanCertVersion();
    }

    synchronized String getFirmwareNumber() throws Exception {
        return core.getFirmWareNumber();
    }

    synchronized String getScheduledReboot() throws Exception {
        Method method = serviceClass.getMethod("getScheduledReboot");
        return (String) method.invoke(serviceObject);
    }

    synchronized int iccDetect() throws RemoteException {
        int nRet;

        try {
            nRet = bankCard.iccDetect();
        } catch (DeadObjectException | NullPointerException e) {
            // Same reset-and-rethrow handling as cardReaderDetect.
            bankCard = new BankCard(context);
            throw e;
        }

        return nRet;
    }

    synchronized int getImgVersionNumber() throws Exception {
        Method method = serviceClass.getMethod("imgVersionNumberGet");
        return (Integer) method.invoke(serviceObject);
    }

    synchronized int printInit() throws RemoteException {
        return printer.printInit();
    }

    synchronized int printFinish() throws RemoteException {
        return printer.printFinish();
    }

    synchronized int clearPrinterMileage() throws RemoteException {
        byte[] mileage = new byte[4];
        // The four-byte buffer is required by the call, but its contents are not returned to the
        // caller.
        return printer.Get_ClearPrinterMileage(0, mileage);
    }

    /**
     * Must run before any other method, since every SDK field is null until here. Each block
     * catches its own failure, so a failed reflective lookup or bind does not stop the later
     * steps.
     */
    void initialize() {

        core = new Core(context);
        keyService = new KeyService(context);
        bankCard = new BankCard(context);
        printer = new Printer(context);

        // Initialize the system service proxy through reflection
        try {
            serviceClass = Class.forName("android.os.JalraRixManager");
            // newInstance needs an accessible no-argument constructor. On failure the reflective
            // methods throw when they are later called.
            serviceObject = serviceClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Used only as a presence test, so the factory service is bound only when this class
            // can be loaded.
            Class.forName("br.com.alvonia.ppcomp.PPComp");
            bindFactoryService();
        } catch (ClassNotFoundException cnfe) {
            // PPComp not present: the factory service is not bound
        }

        try {
            // getInstallKey handles its own errors, so this catch covers the logging and
            // checkKmsVersion.
            log.error("Sign Level {}", getInstallKey());
            checkKmsVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    boolean isFactoryMode() {
        // Case-insensitive substring test, so the empty string returned on lookup failure means
        // not factory mode.
        return getInstallKey().toUpperCase().contains("FACTORY");
    }

    boolean isOldBuild() {
        // Reflects the single check made in initialize, and is false if initialize has not run or
        // the image name did not match the pattern.
        return oldBuild;
    }

}
