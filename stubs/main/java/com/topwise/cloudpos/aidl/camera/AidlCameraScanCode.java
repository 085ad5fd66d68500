// Stand-in for the terminal's camera code scanner interface (outside code that can't be had
// here). Only the members DeviceServiceManager calls; the scanner is local to the process.
package com.topwise.cloudpos.aidl.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlCameraScanCode extends IInterface {
    void startDecode(DecodeParameter parameter, AidlDecodeCallBack callBack) throws RemoteException;

    void stopDecode() throws RemoteException;

    abstract class Stub extends Binder implements AidlCameraScanCode {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.camera.AidlCameraScanCode";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlCameraScanCode asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlCameraScanCode ? (AidlCameraScanCode) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
