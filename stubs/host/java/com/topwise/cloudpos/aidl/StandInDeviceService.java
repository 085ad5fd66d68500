// Stand-in for the terminal's device service, the system service "topwise_cloudpos_device_service"
// (a host that can't be had here). It serves one printer and one camera code scanner. The printer
// ends each print as the caller set beforehand, from its own thread; the scanner hands the code
// (or the error) the caller set to the callback of each startDecode, through the main looper. Both
// record what they receive.
package com.topwise.cloudpos.aidl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.camera.AidlCameraScanCode;
import com.topwise.cloudpos.aidl.camera.AidlDecodeCallBack;
import com.topwise.cloudpos.aidl.camera.DecodeParameter;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInDeviceService extends AidlDeviceService.Stub {
    public static final String NAME = "topwise_cloudpos_device_service";

    public final Printer printer = new Printer();
    public final Scanner scanner = new Scanner();

    /**
     * Registers a new stand-in under the service's name and returns it.
     */
    public static StandInDeviceService register() {
        StandInDeviceService service = new StandInDeviceService();
        ShadowServiceManager.addBinderService(NAME, AidlDeviceService.class, service);
        ShadowServiceManager.setServiceAvailability(NAME, true);
        return service;
    }

    @Override
    public IBinder getPrinter() {
        return printer;
    }

    @Override
    public IBinder getCameraManager() {
        return scanner;
    }

    public static class Printer extends AidlPrinter.Stub {
        private volatile Integer errorCode;
        public final List<AidlPrinterListener> listeners = new CopyOnWriteArrayList<>();

        /**
         * How the next prints end: null finishes them, a code fails them with it.
         */
        public void endPrintsWith(Integer errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * Prints on a thread of its own, which then calls the listener and ends.
         */
        public Thread print(final AidlPrinterListener listener) {
            listeners.add(listener);
            final Integer error = errorCode;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (error == null) {
                            listener.onPrintFinish();
                        } else {
                            listener.onError(error);
                        }
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            thread.start();
            return thread;
        }
    }

    public static class Scanner extends AidlCameraScanCode.Stub {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile String code;
        private volatile Integer errorCode;
        public final List<DecodeParameter> starts = new CopyOnWriteArrayList<>();
        public volatile int stops;

        /**
         * The code each later decode reads, in place of a failure set before.
         */
        public void setCode(String code) {
            this.code = code;
            this.errorCode = null;
        }

        /**
         * Makes each later decode fail with the given code.
         */
        public void failWith(int errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public void startDecode(DecodeParameter parameter, final AidlDecodeCallBack callBack) {
            starts.add(parameter);
            final String read = code;
            final Integer error = errorCode;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (error == null) {
                            callBack.onResult(read);
                        } else {
                            callBack.onError(error);
                        }
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }

        /**
         * Drops a decode not yet handed over.
         */
        @Override
        public void stopDecode() {
            stops++;
            handler.removeCallbacksAndMessages(null);
        }
    }
}
