// Stand-in for the terminal's decode callback interface (outside code that can't be had here).
// Only the members DeviceServiceManager implements.
package com.topwise.cloudpos.aidl.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDecodeCallBack extends IInterface {
    void onResult(String result) throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends Binder implements AidlDecodeCallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
