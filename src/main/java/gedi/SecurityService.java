/*
 * Declares the whole set of operations the terminal's security service offers as one flat
 * interface grouped by area, with a nested Stub through which an implementation in this process is
 * found from its binder. Every operation declares RemoteException and most return an int status,
 * so callers handle both. Outputs beyond the return value come back through arrays the caller
 * allocates. Java passes array references, so an implementation writes into the caller's own
 * objects. BankCard obtains its handle through Stub.asInterface and forwards its card calls here
 * unchanged.
 */
package gedi;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * The terminal's security service, as Core and Printer call it: device data, LEDs and buzzer,
 * scanner, PIN entry, crypto, secure storage and printer. The pool hands it out for key -1.
 */
public interface SecurityService extends IInterface {
    /**
     * setPackageName, enablePackageCheck, set8BinsSupport and setCustomFont are the only calls
     * returning void, so they give no status code and a failure can show only as an exception.
     */
    void setPackageName(String packageName) throws RemoteException;
    void enablePackageCheck() throws RemoteException;
    int setCheckPackageName(boolean check) throws RemoteException;
    String getSystemSn() throws RemoteException;
    /**
     * onDestroy is an ordinary call of this interface returning a status, not an Android lifecycle
     * callback, so it runs only when a caller invokes it.
     */
    int onDestroy() throws RemoteException;

    /**
     * speechInit takes a raw Map, so its keys and values are not type-checked at compile time;
     * speech takes a MarkerInterfaceV callback, the same type controlPrinter takes further down.
     */
    int speechInit(Map value) throws RemoteException;
    int speech(String text, MarkerInterfaceV callback) throws RemoteException;
    int speechStop() throws RemoteException;
    int checkSpeechServiceInstall() throws RemoteException;

    /**
     * led sets four LEDs in one call under a shared mode, while ledFlash and controlLedFlash name
     * a single LED and share the on, off and enabled arguments, with ledFlash adding three
     * periods.
     */
    int led(int mode, int led1, int led2, int led3, int led4) throws RemoteException;
    int ledExpand(int i, int j, int k) throws RemoteException;
    int ledFlash(int led, int on, int off, int enabled, int period1, int period2, int period3) throws RemoteException;
    int controlLedFlash(int led, int on, int off, int enabled) throws RemoteException;
    int buzzer() throws RemoteException;
    int buzzerEx(int wellong) throws RemoteException;
    int buzzerExTimed(int ontime, int offtime, int loops) throws RemoteException;
    int buzzerFrequencyEx(int on, int off, int mode) throws RemoteException;

    /**
     * The scanner calls take their listener as MarkerInterfaceX through setScannerCallback, while
     * the decode calls take MarkerInterfaceW through decodeInit, so a listener written for one
     * path cannot be passed to the other.
     */
    int startScan() throws RemoteException;
    int stopScan() throws RemoteException;
    int setScannerCallback(MarkerInterfaceX listener) throws RemoteException;
    int setScanMode(int mode) throws RemoteException;
    int checkHardwareScannerSupported() throws RemoteException;
    int scanEnable() throws RemoteException;
    int scanDisable() throws RemoteException;
    int decodeInit(MarkerInterfaceW callback) throws RemoteException;
    /**
     * Overloads are chosen at compile time by the argument list: any two-argument decodeInit call
     * picks this form, and passing null for params still reaches it.
     */
    int decodeInit(DecodeParams params, MarkerInterfaceW callback) throws RemoteException;
    int setDecodeCameraId(int cameraId) throws RemoteException;
    int setDecodeLightsMode(int mode) throws RemoteException;
    int setDecodeMaxMultiReadCount(int count) throws RemoteException;
    /**
     * The three decode starts share one int timeout parameter and differ only by name.
     */
    int startSingleDecode(int timeout) throws RemoteException;
    int startMultiDecode(int timeout) throws RemoteException;
    int startContinuousDecode(int timeout) throws RemoteException;
    int stopDecode() throws RemoteException;
    int decodeClose() throws RemoteException;

    String getSdkVersion() throws RemoteException;
    String getSCVersion() throws RemoteException;
    String getFirmWareNumber() throws RemoteException;
    String getFinanCertVersion() throws RemoteException;
    /**
     * From here on the pairing of a byte array with an int array recurs: both arrays belong to the
     * caller, and since the int return carries only the status, the int array is how a second
     * number, such as a length, gets back.
     */
    int getSPKernelVersion(byte[] data, int[] len) throws RemoteException;
    int getDevicesVersion(byte[] data, int[] len) throws RemoteException;
    int getDevicesVersionSTM(byte[] data, int[] len) throws RemoteException;
    int getDeviceStatus(byte[] data, int[] len) throws RemoteException;
    int getSpID(byte[] data, int[] len) throws RemoteException;
    int getGMStatus(byte[] data, int[] len) throws RemoteException;
    int clearTamperStatus() throws RemoteException;
    int enableTamper(byte[] data, int[] len) throws RemoteException;
    int getTamper(byte[] data, int[] len) throws RemoteException;
    /**
     * getBatteryLevel, setDateTime and getDateTime take a byte array with no length argument, so
     * no separate count travels with the bytes in either direction.
     */
    int getBatteryLevel(byte[] data) throws RemoteException;
    int setDateTime(byte[] data) throws RemoteException;
    int getDateTime(byte[] data) throws RemoteException;
    int readSN(byte[] data, int[] len) throws RemoteException;
    /**
     * writeSN takes len as a plain int, which can only carry a value in, whereas readSN's int[]
     * can also carry one back. The same split holds for sdkSendData and sdkSendDataUnlock against
     * sdkReadData and sdkReadDataUnlock.
     */
    int writeSN(byte[] data, int len) throws RemoteException;
    int spUpdate(int fileType, int keyType, int algorithm, int keyLen, byte[] fileData, byte[] keyData, int[] crc) throws RemoteException;
    int writeCallBackData(byte[] data, int len) throws RemoteException;
    int writeCallBackDataWithCommandId(int commandId, byte[] data, int len) throws RemoteException;
    int getSPLog(int type, int len, int[] outLen, byte[] data) throws RemoteException;
    int managerSPLog(int type) throws RemoteException;
    int serailDebugPort(int type, int boardrate) throws RemoteException;
    int setKernel(int slot, int setkey, int mode) throws RemoteException;
    int sendConfig(byte[] data) throws RemoteException;
    int setSupportSM(boolean supportSM) throws RemoteException;
    void set8BinsSupport(byte[] data) throws RemoteException;
    int transmitPSAM(int type, byte[] sendData, int length, byte[] recvData, int[] msgType) throws RemoteException;
    int sdkSendDataUnlock(byte[] hex, int len) throws RemoteException;
    int sdkReadDataUnlock(byte[] hex, int[] out) throws RemoteException;
    int sdkSendData(byte[] data, int len) throws RemoteException;
    int sdkReadData(byte[] data, int[] len) throws RemoteException;
    int getPrintStatus(byte[] buf, int[] len) throws RemoteException;

    int pinPadRotation() throws RemoteException;
    /**
     * The PIN entry calls all take a CallbackListener but order their arguments differently.
     * startPinInput has backspace before tlv, while startPinInputForIPEK puts tlv before
     * backspace. startPinInputOff takes the callback seventh, with timeout after it. Java binds
     * arguments by position, so swapped arguments of the same type compile without complaint.
     */
    int startPinInput(int timeoutMs, String pin, int envtype, int type, int minilen, int maxlen, byte[] aid, int backspace, byte[] tlv, CallbackListener callback) throws RemoteException;
    int startPinInputForIPEK(int timeoutMs, String pin, int envtype, int type, int minilen, int maxlen, byte[] tlv, int backspace, byte[] pinblock, CallbackListener callback) throws RemoteException;
    /**
     * Here the pinkey array sits between minlen and maxlen, unlike startPinInput, where minilen
     * and maxlen are side by side.
     */
    int startPinInputForIPEKEx(int resetindex, int timeoutms, int algoflag, int keyx, int keylen, int minlen, byte[] pinkey, int maxlen, byte[] lastflag, CallbackListener callback) throws RemoteException;
    int startPinInputDelay(int index, int timeout, int amount, int minlen, int maxlen, byte[] aid, int flag, byte[] track, int macflag, CallbackListener callback) throws RemoteException;
    int startPinInputInAccessibilityMode(int timeoutms, String pinkeylabel, int keyx, int keylen, int minlen, int maxlen, byte[] aid, int flag, byte[] lastdata, CallbackListener callback) throws RemoteException;
    int startPinInputOff(int keyindex, int keylen, int min, int max, int mode, byte[] param, CallbackListener callback, int timeout, byte[] backdata, byte[] res) throws RemoteException;
    /**
     * startPinInputOffLineForSingle takes maxlen with no minimum, and retrytime is an int array,
     * so a count can come back beside outbufdata.
     */
    int startPinInputOffLineForSingle(int index, int timeout, int keyx, int keylen, int maxlen, byte[] indata, int enableaid, byte[] outbufdata, int[] retrytime, CallbackListener callback) throws RemoteException;
    int startPanOrDataInput(int timeOut, int validTime, int dataExchange, int chkLen, CallbackListener listener) throws RemoteException;
    int getOfflinePinTryCounter(int type, byte[] out, int[] len) throws RemoteException;
    int getDelayPinBlock(String pinIPEK, int mode, byte[] accno) throws RemoteException;

    /**
     * dataEnDecryptDeviceEx alone takes its key type as a byte. dataEnDecryptEx and
     * dataEnDecryptExIndex differ only in that the first names the key group by String and the
     * second passes an int keyindex in its place.
     */
    int dataEnDecrypt(byte[] data, int type, byte[] outdata, int[] outdataLen) throws RemoteException;
    int dataEnDecryptDeviceEx(byte keyType, int keyIndex, int mode, int algorithm, int keyLen, byte[] key, int dataLen, byte[] data, int ivLen, byte[] outdata, int[] outlen) throws RemoteException;
    /**
     * dataEnDecryptForAesDukpt and dataEnDecryptForIPEK have identical parameter lists, so only
     * the method name decides which service operation runs.
     */
    int dataEnDecryptForAesDukpt(int srctype, int desindex, String dukptKeyGroup, int keyindex, int algorithm, byte[] iv, int enableKb, byte[] kb, int srcdatalen, byte[] srcdata, int[] outlen) throws RemoteException;
    int dataEnDecryptForIPEK(int srctype, int desindex, String dukptKeyGroup, int keyindex, int algorithm, byte[] iv, int enableKb, byte[] kb, int srcdatalen, byte[] srcdata, int[] outlen) throws RemoteException;
    int dataEnDecryptEx(int srctype, int desindex, String dukptKeyGroup, int algorithm, int encryptionMode, byte[] iv, int srcdatalen, byte[] srcdata, int enableKm, byte[] keyindexHexString, int[] outlen) throws RemoteException;
    int dataEnDecryptForIPEKEx(int srcdukindex, int desdukindex, int algorithm, int encryptionMode, int srclen, byte[] data, int ivLen, byte[] iv, int enableKm, byte[] keyindexKsn, int[] outlen) throws RemoteException;
    int dataEnDecryptExIndex(int srctype, int desindex, int keyindex, int algorithm, int encryptionMode, byte[] iv, int srcdatalen, byte[] srcdata, int enableKm, byte[] keyindexHexString, int[] outlen) throws RemoteException;
    /**
     * Each MAC call reports its output length through an int array. getMacForIPEK and
     * getMacForIPEKEx differ only in keyGroup being a String or an int, and getMacForAesDukpt has
     * encryType where the IPEK forms have localDmk.
     */
    int getMac(byte[] input, int type, byte[] mac, int[] len) throws RemoteException;
    int getMacWithAlgorithm(String algorithm, int keyindex, int digest, byte[] vi, int lrctype, byte[] srcdata, int datalen, byte[] outdata, int[] outlen) throws RemoteException;
    int getMacEx(String keyGroup, int keyIndex, byte[] vi, int type, byte[] srcData, int enableKM, byte[] keyEnctryopt, int[] dstlen) throws RemoteException;
    int getMacExIndex(int keytype, int keyindex, int type, byte[] vi, int datalen, byte[] srcData, int enableKM, byte[] keyEnctryopt, int[] dstlen) throws RemoteException;
    int getMacForAesDukpt(String keyGroup, int keyIndex, int encryType, byte[] vi, int type, byte[] srcData, int enableKM, byte[] keyEnctryopt, int[] dstlen) throws RemoteException;
    int getMacForIPEK(String keyGroup, int keyIndex, int localDmk, byte[] vi, int type, byte[] srcData, int enableKM, byte[] keyEnctryopt, int[] dstlen) throws RemoteException;
    int getMacForIPEKEx(int keyGroup, int keyIndex, int localDmk, byte[] vi, int type, byte[] srcData, int enableKM, byte[] keyEnctryopt, int[] dstlen) throws RemoteException;
    int getKeySign(int keytype, int keySn1, int keySn2, byte[] keysignOut, int keybufLen, byte[] viIn, byte[] keybufIn) throws RemoteException;

    /**
     * Secure storage works on ParcelablePayload items addressed by a tag and an iskey flag. Reads
     * come back as return values rather than through arrays: a List for a tag, or a single payload
     * for a tag and id. The no-argument delete is bounded by no tag or id from the caller.
     */
    int writeDataToSecurityChip(String tag, boolean iskey, ParcelablePayload data) throws RemoteException;
    List<ParcelablePayload> readDataFromSecurityChip(String tag, boolean iskey) throws RemoteException;
    ParcelablePayload readDataFromSecurityChipByID(String tag, int id, boolean iskey) throws RemoteException;
    int deleteDataFromSecurityChip() throws RemoteException;
    int deleteDataFromSecurityChipByID(int id) throws RemoteException;

    /**
     * controlPrinter takes the same MarkerInterfaceV callback type as speech.
     */
    int controlPrinter(int command, MarkerInterfaceV marker) throws RemoteException;
    int bluetoothPrintInit(BluetoothDevice device) throws RemoteException;
    int getPrinterStatus(int[] info) throws RemoteException;
    int printPaper(int style) throws RemoteException;
    /**
     * The five-argument printString has no underline parameter, so callers that need it use the
     * six-argument form; printQRCode and printPDF417 likewise add width, alignment and further
     * options by arity.
     */
    int printString(String str, int size, int align, boolean bold, boolean italic) throws RemoteException;
    int printString(String str, int size, int align, boolean bold, boolean italic, boolean underline) throws RemoteException;
    int printStringExt(String str, int isHz, float rsl, float csl, int font, int size, int align, boolean bold, boolean italic, boolean underline) throws RemoteException;
    int printStringWithScaleX(String str, int size, float rsl, float csl, float xsl, int font, int align, int walign, boolean bold, boolean italic, boolean underline) throws RemoteException;
    int printStringBase(String str, int font, float rsl, float csl, int size, int align, boolean bold, boolean italic, boolean underline) throws RemoteException;
    int print2StringInLine(String str1, String str2, float rsl, int font, int size, int align, boolean bold, boolean italic, boolean underline) throws RemoteException;
    int printMultiseriateString(int[] types, String[] data, int result, int align, boolean bold, boolean mode) throws RemoteException;
    int printQRCode(String data) throws RemoteException;
    int printQRCode(String data, String charset, int width, int align) throws RemoteException;
    int printQRCode(String data, String charset, int width, int align, boolean paper) throws RemoteException;
    int printBarCode(String content, int height, boolean showText) throws RemoteException;
    int printBarCodeBase(String content, int type, int lineWidth, int height, int orientation) throws RemoteException;
    int printPDF417(String data, int width, int height, int align) throws RemoteException;
    int printPDF417(String data, int width, int height, int align, int density) throws RemoteException;
    int printImage(Bitmap image, int width, int align) throws RemoteException;
    int printImageBase(Bitmap image, int width, int height, int align, int orientation) throws RemoteException;
    int printPhoto(Bitmap image, int width, int height, int align, int gray) throws RemoteException;
    int printInit() throws RemoteException;
    int printFinish() throws RemoteException;
    int printerTest() throws RemoteException;
    int getClearPrinterMileage(int flag, byte[] info) throws RemoteException;
    int clearPrintDataCache() throws RemoteException;
    void setCustomFont(byte[] flag) throws RemoteException;
    int setPrintLineSpacing(int spacing) throws RemoteException;
    int cutPaper() throws RemoteException;
    int setGrayLevel(int gray) throws RemoteException;
    int setPrintPaperType(int type) throws RemoteException;
    int setPrintPaperWide(int wide) throws RemoteException;
    int setPrintType(int type) throws RemoteException;
    int escposPrint(byte[] data) throws RemoteException;
    int printPaperTrade(int selectType, int len) throws RemoteException;

    /**
     * readCard and readCardms have the same parameter types and differ only by name. Every card
     * call from here to nfcTagWriteBlock has a forwarding method in BankCard.
     */
    int readCard(byte cardType, int mode, int timeout, byte[] data, int[] len, String pkgName) throws RemoteException;
    int readCardms(byte cardType, int mode, int timeoutMs, byte[] data, int[] len, String pkgName) throws RemoteException;
    int openCloseCardReader(int cardType, int mode) throws RemoteException;
    int cardReaderDetect(int waitTime, int cardType, int timeoutType, byte[] data, int[] len, String pkgName) throws RemoteException;
    int iccDetect() throws RemoteException;
    int sendAPDU(int cardType, byte[] apdu, int apduLen, byte[] resp, int[] respLen) throws RemoteException;
    int readContactlessInfo(byte[] data, int[] len) throws RemoteException;
    int getCardSNFunction(byte[] data, int[] len) throws RemoteException;
    int m1CardKeyAuth(int keyType, int block, int keyLen, byte[] key, int uidLen, byte[] uid) throws RemoteException;
    int m1CardReadBlockData(int block, byte[] data, int[] len) throws RemoteException;
    int m1CardWriteBlockData(int block, int len, byte[] data) throws RemoteException;
    int m1CardValueOperation(int operation, int block, int value, int transferBlock) throws RemoteException;
    int m0CardKeyAuth(byte[] key, int keyLen, byte[] pack, int[] packLen) throws RemoteException;
    int m0GetSignData(int address, byte[] sign, int[] signLen) throws RemoteException;
    int nfcTagReadBlock(int block, byte[] data, int[] len) throws RemoteException;
    int nfcTagWriteBlock(int block, byte[] data) throws RemoteException;

    int queryKeyInfo(int keyType, String[] keyInfo) throws RemoteException;
    int queryString(String pkgName) throws RemoteException;
    int queryWithIndex(String pkgName, int keyType) throws RemoteException;
    int processKeyData(String pkgName, int algFlag, int keyType, byte[] encpTlv, int[] kcv) throws RemoteException;
    int getKsn(String pkgName, byte[] ksn, int[] ksnLen) throws RemoteException;
    int injectIksn(String alias, int algFlag, byte[] encpTlv) throws RemoteException;
    /**
     * updateKeyWithAlgorithm and updateKeyWithAlgorithmBr have identical parameter lists, so only
     * the name selects the service operation.
     */
    int updateKeyWithAlgorithm(int keyType, int algorithm, int encryptKeyType, byte[] certData, byte[] key, boolean isCheck, int checkValLen, byte[] checkVal, String packageName, int flag) throws RemoteException;
    int updateKeyWithAlgorithmBr(int keyType, int algorithm, int encryptKeyType, byte[] certData, byte[] key, boolean isCheck, int checkValLen, byte[] checkVal, String packageName, int flag) throws RemoteException;
    int getKeyVersion() throws RemoteException;

    /**
     * Local side of the service: an implementation in this process extends Stub, which attaches
     * it to itself so that asInterface finds it.
     */
    public static abstract class Stub extends Binder implements SecurityService {
        /**
         * The constructor and asInterface must use this same string: attachInterface stores the
         * object under it and queryLocalInterface looks it up by it, so a mismatch makes
         * asInterface return null even for the stub itself.
         */
        private static final String DESCRIPTOR = "jalrarix.sdk4.base.ISecurityService";

        public Stub() {
            // Registering in the constructor makes every subclass instance findable from the
            // moment it exists, with no separate setup call.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * The service a binder of this process carries; null for a null binder or any other
         * binder.
         */
        public static SecurityService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns the object attached under DESCRIPTOR on that binder; for
            // a Stub subclass built in this process that is the stub itself, which passes the
            // instanceof check and is returned.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps an object of another type attached under the same
            // descriptor from being cast, and yields null instead.
            return (queryLocalInterface instanceof SecurityService) ? (SecurityService) queryLocalInterface : null;
        }
    }
}
