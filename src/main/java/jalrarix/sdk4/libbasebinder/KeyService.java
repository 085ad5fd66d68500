/*
 * Gives app code one object for the terminal's key operations. The constructor resolves the
 * security service's binder through BaseBinder once, and each method afterwards passes its
 * arguments unchanged to that interface and returns its int result or throws its RemoteException.
 */
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.os.RemoteException;

import gedi.SecurityService;

/**
 * Thin wrapper over the terminal's key store (key updates, DUKPT serial numbers, key queries)
 * that forwards each call to the shared remote service; return codes come straight from the
 * service and are not checked here.
 */
public class KeyService extends BaseBinder {

    /**
     * Calls BaseBinder.getInstance only for its effect and discards the returned instance; it runs
     * before queryBinder, so any shared setup it does is in place first.
     */
    public KeyService(Context context) {
        BaseBinder.getInstance(context);
        // mService is inherited from BaseBinder. If queryBinder gives null, the generated
        // asInterface returns null, and every later call here fails with a NullPointerException
        // instead of a RemoteException.
        mService = SecurityService.Stub.asInterface(queryBinder(BINDER_NONE));
    }

    public int queryKeyInfo(int keyType, String[] keyInfo) throws RemoteException {
        return mService.queryKeyInfo(keyType, keyInfo);
    }

    public int queryString(String pkgName) throws RemoteException {
        return mService.queryString(pkgName);
    }

    public int queryWithIndex(String pkgName, int keyType) throws RemoteException {
        return mService.queryWithIndex(pkgName, keyType);
    }

    public int processKeyData(String pkgName, int algFlag, int keyType, byte[] encpTlv, int[] kcv) throws RemoteException {
        return mService.processKeyData(pkgName, algFlag, keyType, encpTlv, kcv);
    }

    public int getKsn(String pkgName, byte[] ksn, int[] ksnLen) throws RemoteException {
        return mService.getKsn(pkgName, ksn, ksnLen);
    }

    public int injectIksn(String alias, int algFlag, byte[] encpTlv) throws RemoteException {
        return mService.injectIksn(alias, algFlag, encpTlv);
    }

    public int updateKeyWithAlgorithm(int keyType, int algorithm, int encryptKeyType, byte[] certData, byte[] key, boolean isCheck, int checkValLen, byte[] checkVal, String packageName, int flag) throws RemoteException {
        return mService.updateKeyWithAlgorithm(keyType, algorithm, encryptKeyType, certData, key, isCheck, checkValLen, checkVal, packageName, flag);
    }

    /**
     * Takes the same arguments in the same order as updateKeyWithAlgorithm, but calls the
     * service's separate Br method.
     */
    public int updateKeyWithAlgorithmBr(int keyType, int algorithm, int encryptKeyType, byte[] certData, byte[] key, boolean isCheck, int checkValLen, byte[] checkVal, String packageName, int flag) throws RemoteException {
        return mService.updateKeyWithAlgorithmBr(keyType, algorithm, encryptKeyType, certData, key, isCheck, checkValLen, checkVal, packageName, flag);
    }

    public int getKeyVersion() throws RemoteException {
        return mService.getKeyVersion();
    }
}
