/*
 * Declares a one-method binder interface and the client side that calls it. Stub.asInterface hands
 * back an in-process implementation when the binder has one, and otherwise wraps the binder in
 * Proxy. Proxy writes the arguments into a Parcel in a fixed order, sends one transaction and
 * reads back an int. When the transaction reports that it was not handled and a default
 * implementation has been assigned, Proxy passes the call to that implementation instead.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FactoryInterface extends IInterface {

    int updateKeyWithAlgorithm(int keyType, int algorithm, int EncryptKeyType, byte[] certdata, byte[] key, boolean isCheck, int len, byte[] checkData, String pkgName, int rfu) throws RemoteException;

    abstract class Stub extends Binder implements FactoryInterface {

        /**
         * Written as the interface token at the head of each request, so it must match the
         * descriptor the service expects.
         */
        private static final String DESCRIPTOR = "br.com.alvonia.service.IFactoryInterface";

        static final int TRANSACTION_updateKeyWithAlgorithm = (Binder.FIRST_CALL_TRANSACTION + 0);


        public static FactoryInterface asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof FactoryInterface))) {
                return ((FactoryInterface) iin);
            }
            return new Proxy(obj);
        }

        public static FactoryInterface getDefault() {
            // Returns whatever has been assigned to Proxy.sDefaultImpl, which is null until
            // something sets it.
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements FactoryInterface {

            public static FactoryInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }


            public int updateKeyWithAlgorithm(int keyType, int algorithm, int EncryptKeyType, byte[] certdata, byte[] key, boolean isCheck, int len, byte[] checkData, String pkgName, int rfu) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyType);
                    _data.writeInt(algorithm);
                    _data.writeInt(EncryptKeyType);
                    _data.writeByteArray(certdata);
                    _data.writeByteArray(key);
                    // Booleans travel as an int, 1 for true and 0 for false, and the service must
                    // read the fields in exactly this order.
                    _data.writeInt((isCheck) ? 1 : 0);
                    _data.writeInt(len);
                    _data.writeByteArray(checkData);
                    _data.writeString(pkgName);
                    _data.writeInt(rfu);
                    // transact returns false when the call was not handled, and only then, with a
                    // default implementation set, is the call redirected.
                    boolean flag = mRemote.transact(Stub.TRANSACTION_updateKeyWithAlgorithm, _data, _reply, 0);

                    if (!flag && Stub.getDefault() != null) {
                        _result = Stub.getDefault().updateKeyWithAlgorithm(keyType, algorithm, EncryptKeyType, certdata, key, isCheck, len, checkData, pkgName, rfu);
                    } else {
                        // Rethrows any exception the service wrote into the reply, before the int
                        // result is read.
                        _reply.readException();
                        _result = _reply.readInt();
                    }
                } finally {
                    // Both parcels are recycled on every path, including when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
