/*
 * A recording fake for the security service, with no device behind it: calls that only record,
 * such as printing, LEDs, buzzer, speech, scanner and decode control, tamper and log queries,
 * leave any output array exactly as the caller passed it. Where a call does fill an output, it
 * copies at most that array's length from the field or answer set beforehand, and it puts the
 * copied count in the first slot of the length array when one is given. A card call with no answer
 * set, or a block read of a block never written, fills nothing and just returns status.
 */
package jalrarix.sdk4.base;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import gedi.CallbackListener;
import gedi.DecodeParams;
import gedi.MarkerInterfaceV;
import gedi.MarkerInterfaceW;
import gedi.MarkerInterfaceX;
import gedi.ParcelablePayload;
import gedi.SecurityService;
import jalrarix.sdk4.libbasebinder.HexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Stands in for the terminal's security service, the binder that the pool service hands out for
 * key -1 (see StandInBinderPool). Every call is recorded in {@link #received} as one line,
 * "name(arg, arg, ...)", byte arrays in hex; every int call returns {@link #status} (0 unless the
 * caller set another), or the code of the {@link Answer} the caller set for a card call. Device
 * data comes from the fields the caller sets beforehand; the cipher calls answer with
 * {@link #cipher} applied to their input; secure storage keeps what it is given, and so do the
 * card blocks and writeSN; each PIN entry hands {@link #pinEvents} to its listener in order.
 */
public class StandInSecurityService extends SecurityService.Stub {
    public final List<String> received = new ArrayList<>();
    public int status = 0;

    public String systemSn;
    public String sdkVersion;
    public String scVersion;
    public String firmWareNumber;
    public String finanCertVersion;
    public byte[] sn = new byte[0];
    public byte[] dateTime = new byte[0];
    public int printerStatus;
    public byte[] printerMileage = new byte[0];
    public byte[] deviceStatus = new byte[0];
    public byte[] devicesVersion = new byte[0];
    public byte[] batteryLevel = new byte[0];
    public byte[] ksn = new byte[0];
    public String keyInfo;
    public int kcv;
    public byte[] cardSn = new byte[0];
    /** When set, the MIFARE block read throws it, as a call to a service that has died does. */
    public RemoteException failure;
    /** What the cipher and MAC calls give for their input; by default the input itself. */
    public UnaryOperator<byte[]> cipher = data -> data;

    /** Secure storage: id to entry, ids counted from 1 in write order. */
    public final Map<Integer, Stored> stored = new LinkedHashMap<>();
    private int nextId = 1;

    public static class Stored {
        public final String tag;
        public final boolean isKey;
        public final ParcelablePayload payload;

        Stored(String tag, boolean isKey, ParcelablePayload payload) {
            this.tag = tag;
            this.isKey = isKey;
            this.payload = payload;
        }
    }

    public String last() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    private int record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(show(args[i]));
        }
        received.add(line.append(')').toString());
        return status;
    }

    static String show(Object arg) {
        if (arg instanceof byte[]) {
            return HexUtils.toHexString((byte[]) arg);
        }
        if (arg instanceof int[]) {
            return Arrays.toString((int[]) arg);
        }
        if (arg instanceof Object[]) {
            return Arrays.toString((Object[]) arg);
        }
        if (arg instanceof Bitmap) {
            return ((Bitmap) arg).getWidth() + "x" + ((Bitmap) arg).getHeight() + " bitmap";
        }
        if (arg instanceof ParcelablePayload) {
            // The payload shows its fields only through its parcel: code, then text.
            Parcel parcel = Parcel.obtain();
            try {
                ((Parcelable) arg).writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                return parcel.readInt() + ":" + parcel.readString();
            } finally {
                parcel.recycle();
            }
        }
        if (arg instanceof IInterface) {
            return "callback";
        }
        if (arg instanceof DecodeParams) {
            return "params";
        }
        return String.valueOf(arg);
    }

    private int fill(byte[] source, byte[] out, int[] outLen) {
        int n = Math.min(source.length, out.length);
        System.arraycopy(source, 0, out, 0, n);
        if (outLen != null && outLen.length > 0) {
            outLen[0] = n;
        }
        return status;
    }

    @Override
    public String getSystemSn() {
        record("getSystemSn");
        return systemSn;
    }

    @Override
    public String getSdkVersion() {
        record("getSdkVersion");
        return sdkVersion;
    }

    @Override
    public String getSCVersion() {
        record("getSCVersion");
        return scVersion;
    }

    @Override
    public String getFirmWareNumber() {
        record("getFirmWareNumber");
        return firmWareNumber;
    }

    @Override
    public String getFinanCertVersion() {
        record("getFinanCertVersion");
        return finanCertVersion;
    }

    @Override
    public int setDateTime(byte[] data) {
        dateTime = data.clone();
        return record("setDateTime", data);
    }

    @Override
    public int getDateTime(byte[] data) {
        record("getDateTime");
        return fill(dateTime, data, null);
    }

    @Override
    public int readSN(byte[] data, int[] len) {
        record("readSN");
        return fill(sn, data, len);
    }

    @Override
    public int dataEnDecrypt(byte[] data, int type, byte[] outdata, int[] outdataLen) {
        record("dataEnDecrypt", data, type);
        return fill(cipher.apply(data), outdata, outdataLen);
    }

    @Override
    public int dataEnDecryptDeviceEx(byte keyType, int keyIndex, int mode, int algorithm, int keyLen, byte[] key, int dataLen, byte[] data, int ivLen, byte[] outdata, int[] outlen) {
        record("dataEnDecryptDeviceEx", keyType, keyIndex, mode, algorithm, keyLen, key, dataLen, data, ivLen);
        return fill(cipher.apply(data), outdata, outlen);
    }

    @Override
    public int getMac(byte[] input, int type, byte[] mac, int[] len) {
        record("getMac", input, type);
        return fill(cipher.apply(input), mac, len);
    }

    @Override
    public int getPrinterStatus(int[] info) {
        record("getPrinterStatus");
        info[0] = printerStatus;
        return status;
    }

    @Override
    public int getClearPrinterMileage(int flag, byte[] info) {
        record("getClearPrinterMileage", flag);
        if (flag == 0) {
            printerMileage = new byte[0];
        }
        return fill(printerMileage, info, null);
    }

    @Override
    public int writeDataToSecurityChip(String tag, boolean iskey, ParcelablePayload data) {
        stored.put(nextId++, new Stored(tag, iskey, data));
        return record("writeDataToSecurityChip", tag, iskey, data);
    }

    @Override
    public List<ParcelablePayload> readDataFromSecurityChip(String tag, boolean iskey) {
        record("readDataFromSecurityChip", tag, iskey);
        List<ParcelablePayload> found = new ArrayList<>();
        for (Stored entry : stored.values()) {
            if (entry.tag.equals(tag) && entry.isKey == iskey) {
                found.add(entry.payload);
            }
        }
        return found;
    }

    @Override
    public ParcelablePayload readDataFromSecurityChipByID(String tag, int id, boolean iskey) {
        record("readDataFromSecurityChipByID", tag, id, iskey);
        Stored entry = stored.get(id);
        return entry != null && entry.tag.equals(tag) && entry.isKey == iskey ? entry.payload : null;
    }

    @Override
    public int deleteDataFromSecurityChip() {
        stored.clear();
        return record("deleteDataFromSecurityChip");
    }

    @Override
    public int deleteDataFromSecurityChipByID(int id) {
        stored.remove(id);
        return record("deleteDataFromSecurityChipByID", id);
    }

    @Override
    public void setPackageName(String packageName) {
        record("setPackageName", packageName);
    }

    @Override
    public void enablePackageCheck() {
        record("enablePackageCheck");
    }

    @Override
    public int setCheckPackageName(boolean check) {
        return record("setCheckPackageName", check);
    }

    @Override
    public int onDestroy() {
        return record("onDestroy");
    }

    @Override
    public int speechInit(Map value) {
        return record("speechInit", value);
    }

    @Override
    public int speech(String text, MarkerInterfaceV callback) {
        return record("speech", text, callback);
    }

    @Override
    public int speechStop() {
        return record("speechStop");
    }

    @Override
    public int checkSpeechServiceInstall() {
        return record("checkSpeechServiceInstall");
    }

    @Override
    public int led(int mode, int led1, int led2, int led3, int led4) {
        return record("led", mode, led1, led2, led3, led4);
    }

    @Override
    public int ledExpand(int i, int j, int k) {
        return record("ledExpand", i, j, k);
    }

    @Override
    public int ledFlash(int led, int on, int off, int enabled, int period1, int period2, int period3) {
        return record("ledFlash", led, on, off, enabled, period1, period2, period3);
    }

    @Override
    public int controlLedFlash(int led, int on, int off, int enabled) {
        return record("controlLedFlash", led, on, off, enabled);
    }

    @Override
    public int buzzer() {
        return record("buzzer");
    }

    @Override
    public int buzzerEx(int wellong) {
        return record("buzzerEx", wellong);
    }

    @Override
    public int buzzerExTimed(int ontime, int offtime, int loops) {
        return record("buzzerExTimed", ontime, offtime, loops);
    }

    @Override
    public int buzzerFrequencyEx(int on, int off, int mode) {
        return record("buzzerFrequencyEx", on, off, mode);
    }

    @Override
    public int startScan() {
        return record("startScan");
    }

    @Override
    public int stopScan() {
        return record("stopScan");
    }

    @Override
    public int setScannerCallback(MarkerInterfaceX listener) {
        return record("setScannerCallback", listener);
    }

    @Override
    public int setScanMode(int mode) {
        return record("setScanMode", mode);
    }

    @Override
    public int checkHardwareScannerSupported() {
        return record("checkHardwareScannerSupported");
    }

    @Override
    public int scanEnable() {
        return record("scanEnable");
    }

    @Override
    public int scanDisable() {
        return record("scanDisable");
    }

    @Override
    public int decodeInit(MarkerInterfaceW callback) {
        return record("decodeInit", callback);
    }

    @Override
    public int decodeInit(DecodeParams params, MarkerInterfaceW callback) {
        return record("decodeInit", params, callback);
    }

    @Override
    public int setDecodeCameraId(int cameraId) {
        return record("setDecodeCameraId", cameraId);
    }

    @Override
    public int setDecodeLightsMode(int mode) {
        return record("setDecodeLightsMode", mode);
    }

    @Override
    public int setDecodeMaxMultiReadCount(int count) {
        return record("setDecodeMaxMultiReadCount", count);
    }

    @Override
    public int startSingleDecode(int timeout) {
        return record("startSingleDecode", timeout);
    }

    @Override
    public int startMultiDecode(int timeout) {
        return record("startMultiDecode", timeout);
    }

    @Override
    public int startContinuousDecode(int timeout) {
        return record("startContinuousDecode", timeout);
    }

    @Override
    public int stopDecode() {
        return record("stopDecode");
    }

    @Override
    public int decodeClose() {
        return record("decodeClose");
    }

    @Override
    public int getSPKernelVersion(byte[] data, int[] len) {
        return record("getSPKernelVersion", data, len);
    }

    @Override
    public int getDevicesVersion(byte[] data, int[] len) {
        record("getDevicesVersion", data, len);
        return fill(devicesVersion, data, len);
    }

    @Override
    public int getDevicesVersionSTM(byte[] data, int[] len) {
        return record("getDevicesVersionSTM", data, len);
    }

    @Override
    public int getDeviceStatus(byte[] data, int[] len) {
        record("getDeviceStatus", data, len);
        return fill(deviceStatus, data, len);
    }

    @Override
    public int getSpID(byte[] data, int[] len) {
        return record("getSpID", data, len);
    }

    @Override
    public int getGMStatus(byte[] data, int[] len) {
        return record("getGMStatus", data, len);
    }

    @Override
    public int clearTamperStatus() {
        return record("clearTamperStatus");
    }

    @Override
    public int enableTamper(byte[] data, int[] len) {
        return record("enableTamper", data, len);
    }

    @Override
    public int getTamper(byte[] data, int[] len) {
        return record("getTamper", data, len);
    }

    @Override
    public int getBatteryLevel(byte[] data) {
        record("getBatteryLevel", data);
        return fill(batteryLevel, data, null);
    }

    @Override
    public int writeSN(byte[] data, int len) {
        sn = Arrays.copyOf(data, len);
        return record("writeSN", data, len);
    }

    @Override
    public int spUpdate(int fileType, int keyType, int algorithm, int keyLen, byte[] fileData, byte[] keyData, int[] crc) {
        return record("spUpdate", fileType, keyType, algorithm, keyLen, fileData, keyData, crc);
    }

    @Override
    public int writeCallBackData(byte[] data, int len) {
        return record("writeCallBackData", data, len);
    }

    @Override
    public int writeCallBackDataWithCommandId(int commandId, byte[] data, int len) {
        return record("writeCallBackDataWithCommandId", commandId, data, len);
    }

    @Override
    public int getSPLog(int type, int len, int[] outLen, byte[] data) {
        return record("getSPLog", type, len, outLen, data);
    }

    @Override
    public int managerSPLog(int type) {
        return record("managerSPLog", type);
    }

    @Override
    public int serailDebugPort(int type, int boardrate) {
        return record("serailDebugPort", type, boardrate);
    }

    @Override
    public int setKernel(int slot, int setkey, int mode) {
        return record("setKernel", slot, setkey, mode);
    }

    @Override
    public int sendConfig(byte[] data) {
        return record("sendConfig", data);
    }

    @Override
    public int setSupportSM(boolean supportSM) {
        return record("setSupportSM", supportSM);
    }

    @Override
    public void set8BinsSupport(byte[] data) {
        record("set8BinsSupport", data);
    }

    @Override
    public int transmitPSAM(int type, byte[] sendData, int length, byte[] recvData, int[] msgType) {
        return record("transmitPSAM", type, sendData, length, recvData, msgType);
    }

    @Override
    public int sdkSendDataUnlock(byte[] hex, int len) {
        return record("sdkSendDataUnlock", hex, len);
    }

    @Override
    public int sdkReadDataUnlock(byte[] hex, int[] out) {
        return record("sdkReadDataUnlock", hex, out);
    }

    @Override
    public int sdkSendData(byte[] data, int len) {
        return record("sdkSendData", data, len);
    }

    @Override
    public int sdkReadData(byte[] data, int[] len) {
        return record("sdkReadData", data, len);
    }

    @Override
    public int getPrintStatus(byte[] buf, int[] len) {
        return record("getPrintStatus", buf, len);
    }

    @Override
    public int pinPadRotation() {
        return record("pinPadRotation");
    }

    /** The PIN pad's events (key presses, then the result with its PIN block): code and data each. */
    public final List<Answer> pinEvents = new ArrayList<>();

    /** Each event goes to the listener's notifyResult with no room for an answer (none is read). */
    private int enterPin(CallbackListener listener) throws RemoteException {
        for (Answer event : pinEvents) {
            listener.notifyResult(event.ret, event.data, null, null);
        }
        return status;
    }

    @Override
    public int startPinInput(int timeoutMs, String pin, int envtype, int type, int minilen, int maxlen, byte[] aid, int backspace, byte[] tlv, CallbackListener callback) throws RemoteException {
        record("startPinInput", timeoutMs, pin, envtype, type, minilen, maxlen, aid, backspace, tlv, callback);
        return enterPin(callback);
    }

    @Override
    public int startPinInputForIPEK(int timeoutMs, String pin, int envtype, int type, int minilen, int maxlen, byte[] tlv, int backspace, byte[] pinblock, CallbackListener callback) throws RemoteException {
        record("startPinInputForIPEK", timeoutMs, pin, envtype, type, minilen, maxlen, tlv, backspace, pinblock, callback);
        return enterPin(callback);
    }

    @Override
    public int startPinInputForIPEKEx(int resetindex, int timeoutms, int algoflag, int keyx, int keylen, int minlen, byte[] pinkey, int maxlen, byte[] lastflag, CallbackListener callback) throws RemoteException {
        record("startPinInputForIPEKEx", resetindex, timeoutms, algoflag, keyx, keylen, minlen, pinkey, maxlen, lastflag, callback);
        return enterPin(callback);
    }

    @Override
    public int startPinInputDelay(int index, int timeout, int amount, int minlen, int maxlen, byte[] aid, int flag, byte[] track, int macflag, CallbackListener callback) throws RemoteException {
        record("startPinInputDelay", index, timeout, amount, minlen, maxlen, aid, flag, track, macflag, callback);
        return enterPin(callback);
    }

    @Override
    public int startPinInputInAccessibilityMode(int timeoutms, String pinkeylabel, int keyx, int keylen, int minlen, int maxlen, byte[] aid, int flag, byte[] lastdata, CallbackListener callback) throws RemoteException {
        record("startPinInputInAccessibilityMode", timeoutms, pinkeylabel, keyx, keylen, minlen, maxlen, aid, flag, lastdata, callback);
        return enterPin(callback);
    }

    @Override
    public int startPinInputOff(int keyindex, int keylen, int min, int max, int mode, byte[] param, CallbackListener callback, int timeout, byte[] backdata, byte[] res) throws RemoteException {
        record("startPinInputOff", keyindex, keylen, min, max, mode, param, callback, timeout, backdata, res);
        return enterPin(callback);
    }

    @Override
    public int startPinInputOffLineForSingle(int index, int timeout, int keyx, int keylen, int maxlen, byte[] indata, int enableaid, byte[] outbufdata, int[] retrytime, CallbackListener callback) throws RemoteException {
        record("startPinInputOffLineForSingle", index, timeout, keyx, keylen, maxlen, indata, enableaid, outbufdata, retrytime, callback);
        return enterPin(callback);
    }

    @Override
    public int startPanOrDataInput(int timeOut, int validTime, int dataExchange, int chkLen, CallbackListener listener) throws RemoteException {
        record("startPanOrDataInput", timeOut, validTime, dataExchange, chkLen, listener);
        return enterPin(listener);
    }

    @Override
    public int getOfflinePinTryCounter(int type, byte[] out, int[] len) {
        return record("getOfflinePinTryCounter", type, out, len);
    }

    @Override
    public int getDelayPinBlock(String pinIPEK, int mode, byte[] accno) {
        return record("getDelayPinBlock", pinIPEK, mode, accno);
    }

    // As the device bridge calls them: the data in kb, the answer in srcdata.
    @Override
    public int dataEnDecryptForAesDukpt(int srctype, int desindex, String dukptKeyGroup, int keyindex, int algorithm, byte[] iv, int enableKb, byte[] kb, int srcdatalen, byte[] srcdata, int[] outlen) {
        record("dataEnDecryptForAesDukpt", srctype, desindex, dukptKeyGroup, keyindex, algorithm, iv, enableKb, kb, srcdatalen, srcdata, outlen);
        return fill(cipher.apply(kb), srcdata, outlen);
    }

    @Override
    public int dataEnDecryptForIPEK(int srctype, int desindex, String dukptKeyGroup, int keyindex, int algorithm, byte[] iv, int enableKb, byte[] kb, int srcdatalen, byte[] srcdata, int[] outlen) {
        record("dataEnDecryptForIPEK", srctype, desindex, dukptKeyGroup, keyindex, algorithm, iv, enableKb, kb, srcdatalen, srcdata, outlen);
        return fill(cipher.apply(kb), srcdata, outlen);
    }

    @Override
    public int dataEnDecryptEx(int srctype, int desindex, String dukptKeyGroup, int algorithm, int encryptionMode, byte[] iv, int srcdatalen, byte[] srcdata, int enableKm, byte[] keyindexHexString, int[] outlen) {
        record("dataEnDecryptEx", srctype, desindex, dukptKeyGroup, algorithm, encryptionMode, iv, srcdatalen, srcdata, enableKm, keyindexHexString, outlen);
        return fill(cipher.apply(srcdata), keyindexHexString, outlen);
    }

    @Override
    public int dataEnDecryptForIPEKEx(int srcdukindex, int desdukindex, int algorithm, int encryptionMode, int srclen, byte[] data, int ivLen, byte[] iv, int enableKm, byte[] keyindexKsn, int[] outlen) {
        record("dataEnDecryptForIPEKEx", srcdukindex, desdukindex, algorithm, encryptionMode, srclen, data, ivLen, iv, enableKm, keyindexKsn, outlen);
        return fill(cipher.apply(data), keyindexKsn, outlen);
    }

    @Override
    public int dataEnDecryptExIndex(int srctype, int desindex, int keyindex, int algorithm, int encryptionMode, byte[] iv, int srcdatalen, byte[] srcdata, int enableKm, byte[] keyindexHexString, int[] outlen) {
        record("dataEnDecryptExIndex", srctype, desindex, keyindex, algorithm, encryptionMode, iv, srcdatalen, srcdata, enableKm, keyindexHexString, outlen);
        return fill(cipher.apply(srcdata), keyindexHexString, outlen);
    }

    @Override
    public int getMacWithAlgorithm(String algorithm, int keyindex, int digest, byte[] vi, int lrctype, byte[] srcdata, int datalen, byte[] outdata, int[] outlen) {
        record("getMacWithAlgorithm", algorithm, keyindex, digest, vi, lrctype, srcdata, datalen, outdata, outlen);
        return fill(cipher.apply(srcdata), outdata, outlen);
    }

    @Override
    public int getMacEx(String keyGroup, int keyIndex, byte[] vi, int type, byte[] srcData, int enableKM, byte[] keyEnctryopt, int[] dstlen) {
        record("getMacEx", keyGroup, keyIndex, vi, type, srcData, enableKM, keyEnctryopt, dstlen);
        return fill(cipher.apply(srcData), keyEnctryopt, dstlen);
    }

    @Override
    public int getMacExIndex(int keytype, int keyindex, int type, byte[] vi, int datalen, byte[] srcData, int enableKM, byte[] keyEnctryopt, int[] dstlen) {
        record("getMacExIndex", keytype, keyindex, type, vi, datalen, srcData, enableKM, keyEnctryopt, dstlen);
        return fill(cipher.apply(srcData), keyEnctryopt, dstlen);
    }

    @Override
    public int getMacForAesDukpt(String keyGroup, int keyIndex, int encryType, byte[] vi, int type, byte[] srcData, int enableKM, byte[] keyEnctryopt, int[] dstlen) {
        record("getMacForAesDukpt", keyGroup, keyIndex, encryType, vi, type, srcData, enableKM, keyEnctryopt, dstlen);
        return fill(cipher.apply(srcData), keyEnctryopt, dstlen);
    }

    @Override
    public int getMacForIPEK(String keyGroup, int keyIndex, int localDmk, byte[] vi, int type, byte[] srcData, int enableKM, byte[] keyEnctryopt, int[] dstlen) {
        record("getMacForIPEK", keyGroup, keyIndex, localDmk, vi, type, srcData, enableKM, keyEnctryopt, dstlen);
        return fill(cipher.apply(srcData), keyEnctryopt, dstlen);
    }

    @Override
    public int getMacForIPEKEx(int keyGroup, int keyIndex, int localDmk, byte[] vi, int type, byte[] srcData, int enableKM, byte[] keyEnctryopt, int[] dstlen) {
        record("getMacForIPEKEx", keyGroup, keyIndex, localDmk, vi, type, srcData, enableKM, keyEnctryopt, dstlen);
        return fill(cipher.apply(srcData), keyEnctryopt, dstlen);
    }

    @Override
    public int getKeySign(int keytype, int keySn1, int keySn2, byte[] keysignOut, int keybufLen, byte[] viIn, byte[] keybufIn) {
        record("getKeySign", keytype, keySn1, keySn2, keysignOut, keybufLen, viIn, keybufIn);
        return fill(cipher.apply(keybufIn), keysignOut, null);
    }

    @Override
    public int controlPrinter(int command, MarkerInterfaceV marker) {
        return record("controlPrinter", command, marker);
    }

    @Override
    public int bluetoothPrintInit(BluetoothDevice device) {
        return record("bluetoothPrintInit", device);
    }

    @Override
    public int printPaper(int style) {
        return record("printPaper", style);
    }

    @Override
    public int printString(String str, int size, int align, boolean bold, boolean italic) {
        return record("printString", str, size, align, bold, italic);
    }

    @Override
    public int printString(String str, int size, int align, boolean bold, boolean italic, boolean underline) {
        return record("printString", str, size, align, bold, italic, underline);
    }

    @Override
    public int printStringExt(String str, int isHz, float rsl, float csl, int font, int size, int align, boolean bold, boolean italic, boolean underline) {
        return record("printStringExt", str, isHz, rsl, csl, font, size, align, bold, italic, underline);
    }

    @Override
    public int printStringWithScaleX(String str, int size, float rsl, float csl, float xsl, int font, int align, int walign, boolean bold, boolean italic, boolean underline) {
        return record("printStringWithScaleX", str, size, rsl, csl, xsl, font, align, walign, bold, italic, underline);
    }

    @Override
    public int printStringBase(String str, int font, float rsl, float csl, int size, int align, boolean bold, boolean italic, boolean underline) {
        return record("printStringBase", str, font, rsl, csl, size, align, bold, italic, underline);
    }

    @Override
    public int print2StringInLine(String str1, String str2, float rsl, int font, int size, int align, boolean bold, boolean italic, boolean underline) {
        return record("print2StringInLine", str1, str2, rsl, font, size, align, bold, italic, underline);
    }

    @Override
    public int printMultiseriateString(int[] types, String[] data, int result, int align, boolean bold, boolean mode) {
        return record("printMultiseriateString", types, data, result, align, bold, mode);
    }

    @Override
    public int printQRCode(String data) {
        return record("printQRCode", data);
    }

    @Override
    public int printQRCode(String data, String charset, int width, int align) {
        return record("printQRCode", data, charset, width, align);
    }

    @Override
    public int printQRCode(String data, String charset, int width, int align, boolean paper) {
        return record("printQRCode", data, charset, width, align, paper);
    }

    @Override
    public int printBarCode(String content, int height, boolean showText) {
        return record("printBarCode", content, height, showText);
    }

    @Override
    public int printBarCodeBase(String content, int type, int lineWidth, int height, int orientation) {
        return record("printBarCodeBase", content, type, lineWidth, height, orientation);
    }

    @Override
    public int printPDF417(String data, int width, int height, int align) {
        return record("printPDF417", data, width, height, align);
    }

    @Override
    public int printPDF417(String data, int width, int height, int align, int density) {
        return record("printPDF417", data, width, height, align, density);
    }

    @Override
    public int printImage(Bitmap image, int width, int align) {
        return record("printImage", image, width, align);
    }

    @Override
    public int printImageBase(Bitmap image, int width, int height, int align, int orientation) {
        return record("printImageBase", image, width, height, align, orientation);
    }

    @Override
    public int printPhoto(Bitmap image, int width, int height, int align, int gray) {
        return record("printPhoto", image, width, height, align, gray);
    }

    @Override
    public int printInit() {
        return record("printInit");
    }

    @Override
    public int printFinish() {
        return record("printFinish");
    }

    @Override
    public int printerTest() {
        return record("printerTest");
    }

    @Override
    public int clearPrintDataCache() {
        return record("clearPrintDataCache");
    }

    @Override
    public void setCustomFont(byte[] flag) {
        record("setCustomFont", flag);
    }

    @Override
    public int setPrintLineSpacing(int spacing) {
        return record("setPrintLineSpacing", spacing);
    }

    @Override
    public int cutPaper() {
        return record("cutPaper");
    }

    @Override
    public int setGrayLevel(int gray) {
        return record("setGrayLevel", gray);
    }

    @Override
    public int setPrintPaperType(int type) {
        return record("setPrintPaperType", type);
    }

    @Override
    public int setPrintPaperWide(int wide) {
        return record("setPrintPaperWide", wide);
    }

    @Override
    public int setPrintType(int type) {
        return record("setPrintType", type);
    }

    @Override
    public int escposPrint(byte[] data) {
        return record("escposPrint", data);
    }

    @Override
    public int printPaperTrade(int selectType, int len) {
        return record("printPaperTrade", selectType, len);
    }

    // Card readers and keys (BankCard, KeyService), as the device modules in gedi call them.

    /** A card call's answer: the code it returns and the bytes it fills in. */
    public static class Answer {
        public final int ret;
        public final byte[] data;

        public Answer(int ret, byte[] data) {
            this.ret = ret;
            this.data = data;
        }
    }

    /** What iccDetect gives: whether a card is in the chip reader. */
    public int cardPresence;
    /** cardReaderDetect's answer by card type (1 the chip card's ATR, 4 the magnetic tracks). */
    public final Map<Integer, Answer> detected = new HashMap<>();
    /** readCard's and readCardms's answer by mode (a SAM slot's ATR, contactless polling). */
    public final Map<Integer, Answer> cardReads = new HashMap<>();
    /** sendAPDU's answer by the command, in hex. */
    public final Map<String, Answer> apduAnswers = new HashMap<>();
    /** readContactlessInfo's answer: the polled card's info. */
    public Answer contactlessInfo;
    /** MIFARE and NFC tag blocks by number; the writes put what they are given. */
    public final Map<Integer, byte[]> blocks = new HashMap<>();
    /** What m0CardKeyAuth gives back (the card's PACK) and what m0GetSignData gives. */
    public byte[] pack = new byte[0];
    public byte[] signature = new byte[0];

    /** No answer set: status, with nothing filled in. */
    private int answer(Answer answer, byte[] out, int[] outLen) {
        if (answer == null) {
            return status;
        }
        fill(answer.data, out, outLen);
        return answer.ret;
    }

    /** A block is read back after one leading status byte, 0, that the readers skip. */
    private int readBlock(int block, byte[] out, int[] outLen) {
        byte[] data = blocks.get(block);
        if (data == null) {
            return status;
        }
        byte[] answer = new byte[data.length + 1];
        System.arraycopy(data, 0, answer, 1, data.length);
        return fill(answer, out, outLen);
    }

    @Override
    public int readCard(byte cardType, int mode, int timeout, byte[] data, int[] len, String pkgName) {
        record("readCard", cardType, mode, timeout, pkgName);
        return answer(cardReads.get(mode), data, len);
    }

    @Override
    public int readCardms(byte cardType, int mode, int timeoutMs, byte[] data, int[] len, String pkgName) {
        record("readCardms", cardType, mode, timeoutMs, pkgName);
        return answer(cardReads.get(mode), data, len);
    }

    @Override
    public int openCloseCardReader(int cardType, int mode) {
        return record("openCloseCardReader", cardType, mode);
    }

    @Override
    public int cardReaderDetect(int waitTime, int cardType, int timeoutType, byte[] data, int[] len, String pkgName) {
        record("cardReaderDetect", waitTime, cardType, timeoutType, pkgName);
        return answer(detected.get(cardType), data, len);
    }

    @Override
    public int iccDetect() {
        record("iccDetect");
        return cardPresence;
    }

    @Override
    public int sendAPDU(int cardType, byte[] apdu, int apduLen, byte[] resp, int[] respLen) {
        byte[] command = Arrays.copyOf(apdu, apduLen);
        record("sendAPDU", cardType, command);
        return answer(apduAnswers.get(show(command)), resp, respLen);
    }

    @Override
    public int readContactlessInfo(byte[] data, int[] len) {
        record("readContactlessInfo");
        return answer(contactlessInfo, data, len);
    }

    @Override
    public int getCardSNFunction(byte[] data, int[] len) {
        record("getCardSNFunction");
        return fill(cardSn, data, len);
    }

    @Override
    public int m1CardKeyAuth(int keyType, int block, int keyLen, byte[] key, int uidLen, byte[] uid) {
        return record("m1CardKeyAuth", keyType, block, keyLen, key, uidLen, uid);
    }

    @Override
    public int m1CardReadBlockData(int block, byte[] data, int[] len) throws RemoteException {
        record("m1CardReadBlockData", block);
        if (failure != null) {
            throw failure;
        }
        return readBlock(block, data, len);
    }

    @Override
    public int m1CardWriteBlockData(int block, int len, byte[] data) {
        blocks.put(block, Arrays.copyOf(data, len));
        return record("m1CardWriteBlockData", block, len, data);
    }

    @Override
    public int m1CardValueOperation(int operation, int block, int value, int transferBlock) {
        return record("m1CardValueOperation", operation, block, value, transferBlock);
    }

    @Override
    public int m0CardKeyAuth(byte[] key, int keyLen, byte[] packOut, int[] packLen) {
        record("m0CardKeyAuth", key, keyLen);
        return fill(pack, packOut, packLen);
    }

    @Override
    public int m0GetSignData(int address, byte[] sign, int[] signLen) {
        record("m0GetSignData", address);
        return fill(signature, sign, signLen);
    }

    @Override
    public int nfcTagReadBlock(int block, byte[] data, int[] len) {
        record("nfcTagReadBlock", block);
        return readBlock(block, data, len);
    }

    @Override
    public int nfcTagWriteBlock(int block, byte[] data) {
        blocks.put(block, data.clone());
        return record("nfcTagWriteBlock", block, data);
    }

    @Override
    public int queryKeyInfo(int keyType, String[] keyInfo) {
        record("queryKeyInfo", keyType);
        keyInfo[0] = this.keyInfo;
        return status;
    }

    @Override
    public int queryString(String pkgName) {
        return record("queryString", pkgName);
    }

    @Override
    public int queryWithIndex(String pkgName, int keyType) {
        return record("queryWithIndex", pkgName, keyType);
    }

    @Override
    public int processKeyData(String pkgName, int algFlag, int keyType, byte[] encpTlv, int[] kcv) {
        record("processKeyData", pkgName, algFlag, keyType, encpTlv);
        kcv[0] = this.kcv;
        return status;
    }

    @Override
    public int getKsn(String pkgName, byte[] ksn, int[] ksnLen) {
        record("getKsn", pkgName);
        return fill(this.ksn, ksn, ksnLen);
    }

    @Override
    public int injectIksn(String alias, int algFlag, byte[] encpTlv) {
        return record("injectIksn", alias, algFlag, encpTlv);
    }

    @Override
    public int updateKeyWithAlgorithm(int keyType, int algorithm, int encryptKeyType, byte[] certData, byte[] key, boolean isCheck, int checkValLen, byte[] checkVal, String packageName, int flag) {
        return record("updateKeyWithAlgorithm", keyType, algorithm, encryptKeyType, certData, key, isCheck, checkValLen, checkVal, packageName, flag);
    }

    @Override
    public int updateKeyWithAlgorithmBr(int keyType, int algorithm, int encryptKeyType, byte[] certData, byte[] key, boolean isCheck, int checkValLen, byte[] checkVal, String packageName, int flag) {
        return record("updateKeyWithAlgorithmBr", keyType, algorithm, encryptKeyType, certData, key, isCheck, checkValLen, checkVal, packageName, flag);
    }

    @Override
    public int getKeyVersion() {
        return record("getKeyVersion");
    }
}
