/*
 * Exposes card-reader operations by holding the shared security service in the inherited mService
 * field and forwarding each call to the matching SecurityService method with its arguments
 * unchanged. Arrays passed in are the same objects the service receives. A few names differ from
 * the service's: cardReaderDetact reaches cardReaderDetect, and the upper-case M0 and NFC methods
 * reach their lower-case counterparts.
 */
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.os.RemoteException;

import gedi.SecurityService;

/**
 * Thin wrapper over the card readers (magnetic stripe, chip and SAM, contactless, MIFARE and NFC
 * tags) that forwards each call to the shared remote service; return codes come straight from
 * the service and are not checked here.
 */
public class BankCard extends BaseBinder {

    /**
     * When no pool is connected yet, getInstance blocks until the pool service connects; the
     * service handle is then fetched again with BINDER_NONE.
     */
    public BankCard(Context context) {
        // The returned instance is discarded; the call is made only for its side effect before the
        // service lookup.
        BaseBinder.getInstance(context);
        // asInterface yields null when queryBinder returns null or a binder without a local
        // SecurityService attached; mService is then null, and every forwarding method throws
        // NullPointerException on first use.
        mService = SecurityService.Stub.asInterface(queryBinder(BINDER_NONE));
    }

    public int readCard(byte cardType, int mode, int timeout, byte[] data, int[] len, String pkgName) throws RemoteException {
        return mService.readCard(cardType, mode, timeout, data, len, pkgName);
    }

    /**
     * readCard and readCardms take the same parameter types and reach service methods of the same
     * shape; only the method name chooses which one runs.
     */
    public int readCardms(byte cardType, int mode, int timeoutMs, byte[] data, int[] len, String pkgName) throws RemoteException {
        return mService.readCardms(cardType, mode, timeoutMs, data, len, pkgName);
    }

    public int openCloseCardReader(int cardType, int mode) throws RemoteException {
        return mService.openCloseCardReader(cardType, mode);
    }

    public int cardReaderDetact(int waitTime, int cardType, int timeoutType, byte[] data, int[] len, String pkgName) throws RemoteException {
        return mService.cardReaderDetect(waitTime, cardType, timeoutType, data, len, pkgName);
    }

    public int iccDetect() throws RemoteException {
        return mService.iccDetect();
    }

    /**
     * resp and respLen are the caller's own arrays handed to the service, so any response the
     * service writes is visible to the caller after the call returns.
     */
    public int sendAPDU(int cardType, byte[] apdu, int apduLen, byte[] resp, int[] respLen) throws RemoteException {
        return mService.sendAPDU(cardType, apdu, apduLen, resp, respLen);
    }

    public int readContactlessInfo(byte[] data, int[] len) throws RemoteException {
        return mService.readContactlessInfo(data, len);
    }

    public int getCardSNFunction(byte[] data, int[] len) throws RemoteException {
        return mService.getCardSNFunction(data, len);
    }

    public int m1CardKeyAuth(int keyType, int block, int keyLen, byte[] key, int uidLen, byte[] uid) throws RemoteException {
        return mService.m1CardKeyAuth(keyType, block, keyLen, key, uidLen, uid);
    }

    public int m1CardReadBlockData(int block, byte[] data, int[] len) throws RemoteException {
        return mService.m1CardReadBlockData(block, data, len);
    }

    public int m1CardWriteBlockData(int block, int len, byte[] data) throws RemoteException {
        return mService.m1CardWriteBlockData(block, len, data);
    }

    public int m1CardValueOperation(int operation, int block, int value, int transferBlock) throws RemoteException {
        return mService.m1CardValueOperation(operation, block, value, transferBlock);
    }

    public int M0CardKeyAuth(byte[] key, int keyLen, byte[] pack, int[] packLen) throws RemoteException {
        return mService.m0CardKeyAuth(key, keyLen, pack, packLen);
    }

    public int M0GetSignData(int address, byte[] sign, int[] signLen) throws RemoteException {
        return mService.m0GetSignData(address, sign, signLen);
    }

    public int NFCTagReadBlock(int block, byte[] data, int[] len) throws RemoteException {
        return mService.nfcTagReadBlock(block, data, len);
    }

    public int NFCTagWriteBlock(int block, byte[] data) throws RemoteException {
        return mService.nfcTagWriteBlock(block, data);
    }
}
