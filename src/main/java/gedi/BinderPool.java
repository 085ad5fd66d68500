package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hands out service binders by integer key. The caller wraps each result with the matching
 * asInterface, for example IscServiceStub.asInterface.
 */
public interface BinderPool extends IInterface {
    IBinder queryService(int i) throws RemoteException;

    public static abstract class BinderPoolStub extends Binder implements BinderPool {

        private static class BinderPoolProxy implements BinderPool {
            public static BinderPool sDefaultImpl;
            private IBinder mRemote;

            BinderPoolProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public IBinder queryService(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("jalrarix.sdk4.base.IBinderPool");
                    obtain.writeInt(i);
                    // Uses the same fallback rule as the other proxies. The default implementation
                    // serves the call only when transact returns false.
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || BinderPoolStub.getDefaultImpl() == null) {
                        obtain2.readException();
                        // Null when the remote wrote no binder for this key.
                        IBinder readStrongBinder = obtain2.readStrongBinder();
                        return readStrongBinder;
                    }
                    IBinder queryService = BinderPoolStub.getDefaultImpl().queryService(i);
                    return queryService;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static BinderPool getDefaultImpl() {
            return BinderPoolProxy.sDefaultImpl;
        }

        /**
         * An object in the same process is returned directly. A remote binder gets a new proxy.
         */
        public static BinderPool asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("jalrarix.sdk4.base.IBinderPool");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof BinderPool)) ? new BinderPoolProxy(iBinder) : (BinderPool) queryLocalInterface;
        }
    }
}
