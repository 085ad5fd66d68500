/*
 * Defines a binder callback through which a remote caller passes a status and TLV bytes and gets
 * back an int result plus filled pinBlock and length arrays. The stub registers itself under its
 * descriptor, so asInterface-style lookups in the same process find it, then decodes transaction 1
 * into a notifyResult call and writes the outputs back.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackListener extends IInterface {
    int notifyResult(int status, byte[] tlv, byte[] pinBlock, int[] length) throws RemoteException;

    public static abstract class CallbackListenerStub extends Binder implements CallbackListener {
        public CallbackListenerStub() {
            attachInterface(this, "jalrarix.sdk4.base.ICallbackListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // INTERFACE_TRANSACTION: report the interface descriptor
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString("jalrarix.sdk4.base.ICallbackListener");
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("jalrarix.sdk4.base.ICallbackListener");
            int status = data.readInt();
            byte[] tlv = data.createByteArray();
            int outLen = data.readInt();
            // A negative length marks a null output array; a sent length of 8, for example, yields
            // a zeroed byte[8] that notifyResult fills and that is then written back whole.
            byte[] pinBlock = outLen < 0 ? null : new byte[outLen];
            outLen = data.readInt();
            int[] length = outLen < 0 ? null : new int[outLen];
            int result = notifyResult(status, tlv, pinBlock, length);
            // Reply order, result then pinBlock then length, must match the order the calling side
            // reads them in.
            reply.writeNoException();
            reply.writeInt(result);
            reply.writeByteArray(pinBlock);
            reply.writeIntArray(length);
            return true;
        }
    }
}
