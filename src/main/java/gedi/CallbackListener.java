package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackListener extends IInterface {
    int notifyResult(int i, byte[] bArr, byte[] bArr2, int[] iArr) throws RemoteException;

    /**
     * Attaching the descriptor lets queryLocalInterface return this object to callers in the same
     * process.
     */
    public static abstract class CallbackListenerStub extends Binder implements CallbackListener {
        public CallbackListenerStub() {
            attachInterface(this, "jalrarix.sdk4.base.ICallbackListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != 1) {
                // INTERFACE_TRANSACTION: report the interface descriptor
                if (i == 1598968902) {
                    parcel2.writeString("jalrarix.sdk4.base.ICallbackListener");
                    return true;
                }
                return super.onTransact(i, parcel, parcel2, i2);
            }
            parcel.enforceInterface("jalrarix.sdk4.base.ICallbackListener");
            // Reads mirror the caller's write order: code, input bytes, then the two output
            // lengths. A negative length becomes a null array.
            int readInt = parcel.readInt();
            byte[] createByteArray = parcel.createByteArray();
            int readInt2 = parcel.readInt();
            byte[] bArr = readInt2 < 0 ? null : new byte[readInt2];
            readInt2 = parcel.readInt();
            int[] iArr = readInt2 < 0 ? null : new int[readInt2];
            i = notifyResult(readInt, createByteArray, bArr, iArr);
            // The reply order must match the caller's reads: status, result, then the arrays
            // filled by notifyResult.
            parcel2.writeNoException();
            parcel2.writeInt(i);
            parcel2.writeByteArray(bArr);
            parcel2.writeIntArray(iArr);
            return true;
        }
    }
}
