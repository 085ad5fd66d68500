/*
 * Declares a binder client for a remote service reached through the descriptor below, with seven
 * calls that each return an int. The stub's asInterface hands back the in-process implementation
 * when there is one and otherwise a proxy. Each proxy method writes the descriptor token and its
 * arguments into a pooled parcel, sends a fixed transaction code, reads any remote exception, then
 * the int result and then the output arrays in argument order. When transact returns false and a
 * default implementation is registered, the call goes to that instead.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IscService extends IInterface {
    int configure(int i, int i2) throws RemoteException;
    int exchangeData(int i, byte[] bArr, int i2, byte[] bArr2, int[] iArr, byte[] bArr3) throws RemoteException;
    int getSlotCount() throws RemoteException;
    int getState() throws RemoteException;
    int sendData(int i, byte[] bArr) throws RemoteException;
    int transformBlock(byte[] bArr, int[] iArr) throws RemoteException;
    int transformData(byte[] bArr, int[] iArr) throws RemoteException;

    public static abstract class IscServiceStub extends Binder implements IscService {

        // Output arrays are sent only as their lengths; their contents are read back from the reply.
        private static class IscServiceProxy implements IscService {
            /**
             * Read through getDefaultImpl and consulted only when transact returns false; while it
             * is null, every proxy method reads the reply regardless.
             */
            public static IscService sDefaultImpl;
            private IBinder mRemote;

            IscServiceProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends the two ints in order on code 94 and returns the service's int; each code here
             * must match the one the service dispatches on.
             */
            public int configure(int i, int i2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.weipass.server.Iscservice");
                    data.writeInt(i);
                    data.writeInt(i2);
                    if (this.mRemote.transact(94, data, reply, 0) || IscServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return IscServiceStub.getDefaultImpl().configure(i, i2);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Only bArr travels as content; bArr2, iArr and bArr3 are output buffers whose
             * lengths, or -1 for null, follow i2, and the reply fills them in that same order
             * after the int result.
             */
            public int exchangeData(int i, byte[] bArr, int i2, byte[] bArr2, int[] iArr, byte[] bArr3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Starts at -1 so a null bArr3 is sent as length -1.
                int i3 = -1;
                try {
                    data.writeInterfaceToken("com.weipass.server.Iscservice");
                    data.writeInt(i);
                    data.writeByteArray(bArr);
                    data.writeInt(i2);
                    if (bArr2 == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(bArr2.length);
                    }
                    if (iArr == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(iArr.length);
                    }
                    if (bArr3 != null) {
                        i3 = bArr3.length;
                    }
                    data.writeInt(i3);
                    if (this.mRemote.transact(51, data, reply, 0) || IscServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        // Reusing i for the result is harmless since this branch returns; the
                        // fallback below still receives the caller's original value.
                        i = reply.readInt();
                        // readByteArray copies into the caller's existing array, so the service
                        // must return as many bytes as the length sent; a 256-byte bArr2 sent as
                        // 256 must come back as 256 bytes.
                        reply.readByteArray(bArr2);
                        reply.readIntArray(iArr);
                        reply.readByteArray(bArr3);
                        return i;
                    }
                    return IscServiceStub.getDefaultImpl().exchangeData(i, bArr, i2, bArr2, iArr, bArr3);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the descriptor token on code 50 and returns the service's int; getState
             * below does the same on code 57.
             */
            public int getSlotCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.weipass.server.Iscservice");
                    if (this.mRemote.transact(50, data, reply, 0) || IscServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return IscServiceStub.getDefaultImpl().getSlotCount();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.weipass.server.Iscservice");
                    if (this.mRemote.transact(57, data, reply, 0) || IscServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return IscServiceStub.getDefaultImpl().getState();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * bArr is output-only: the proxy sends i and bArr's length, not its bytes, then copies
             * the reply bytes into bArr after reading the result.
             */
            public int sendData(int i, byte[] bArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.weipass.server.Iscservice");
                    data.writeInt(i);
                    if (bArr == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(bArr.length);
                    }
                    if (this.mRemote.transact(80, data, reply, 0) || IscServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        i = reply.readInt();
                        reply.readByteArray(bArr);
                        return i;
                    }
                    return IscServiceStub.getDefaultImpl().sendData(i, bArr);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Both arrays are output-only; a byte[16] and an int[1], for example, go out as
             * lengths 16 and 1, and the reply must refill them with 16 bytes and one int after the
             * result.
             */
            public int transformBlock(byte[] bArr, int[] iArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Holds -1 for a null iArr while marshalling, then is reused for the result.
                int i = -1;
                try {
                    data.writeInterfaceToken("com.weipass.server.Iscservice");
                    if (bArr == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(bArr.length);
                    }
                    if (iArr != null) {
                        i = iArr.length;
                    }
                    data.writeInt(i);
                    if (this.mRemote.transact(48, data, reply, 0) || IscServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        i = reply.readInt();
                        reply.readByteArray(bArr);
                        reply.readIntArray(iArr);
                        return i;
                    }
                    return IscServiceStub.getDefaultImpl().transformBlock(bArr, iArr);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Marshals exactly as transformBlock does, differing only in transaction code 96.
             */
            public int transformData(byte[] bArr, int[] iArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i = -1;
                try {
                    data.writeInterfaceToken("com.weipass.server.Iscservice");
                    if (bArr == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(bArr.length);
                    }
                    if (iArr != null) {
                        i = iArr.length;
                    }
                    data.writeInt(i);
                    if (this.mRemote.transact(96, data, reply, 0) || IscServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        i = reply.readInt();
                        reply.readByteArray(bArr);
                        reply.readIntArray(iArr);
                        return i;
                    }
                    return IscServiceStub.getDefaultImpl().transformData(bArr, iArr);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IscService getDefaultImpl() {
            return IscServiceProxy.sDefaultImpl;
        }

        /**
         * A null binder gives null; a local object of another type under this descriptor is not
         * cast but wrapped in a proxy.
         */
        public static IscService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.weipass.server.Iscservice");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IscService)) ? new IscServiceProxy(iBinder) : (IscService) queryLocalInterface;
        }
    }
}
