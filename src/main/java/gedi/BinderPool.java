/*
 * Defines a binder interface whose single call maps an integer key to another IBinder, so one
 * connection can yield further binders chosen by key. The stub's asInterface returns the
 * in-process object when the binder has one under the descriptor, and otherwise wraps the binder
 * in a proxy that marshals the key over transaction 1 and reads back a strong binder.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BinderPool extends IInterface {
    IBinder queryService(int key) throws RemoteException;

    public static abstract class BinderPoolStub extends Binder implements BinderPool {

        private static class BinderPoolProxy implements BinderPool {
            /**
             * Fallback read through getDefaultImpl; while it is null, the proxy reads the reply
             * whatever transact returns.
             */
            public static BinderPool sDefaultImpl;
            private IBinder mRemote;

            BinderPoolProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public IBinder queryService(int key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("jalrarix.sdk4.base.IBinderPool");
                    data.writeInt(key);
                    // transact returns false when the remote has no handler for the code; only
                    // then, and only if a default implementation is set, the call is delegated
                    // instead of reading the reply.
                    if (this.mRemote.transact(1, data, reply, 0) || BinderPoolStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readStrongBinder();
                    }
                    return BinderPoolStub.getDefaultImpl().queryService(key);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static BinderPool getDefaultImpl() {
            return BinderPoolProxy.sDefaultImpl;
        }

        public static BinderPool asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The instanceof test keeps an object registered under the same descriptor but of
            // another type from being cast; such a binder is wrapped in a proxy instead.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("jalrarix.sdk4.base.IBinderPool");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof BinderPool)) ? new BinderPoolProxy(iBinder) : (BinderPool) queryLocalInterface;
        }
    }
}
