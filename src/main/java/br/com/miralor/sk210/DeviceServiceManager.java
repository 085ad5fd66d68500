/*
 * Gives callers one shared object for reaching the terminal's device service, which is used here
 * for the printer and the camera barcode reader. Below API 26, bindDeviceService binds with an
 * intent and the connection callback stores the service. Whenever no service is stored,
 * getDeviceService looks it up through reflection on android.os.ServiceManager. For printing,
 * reset clears the shared state, printerListener supplies the callback, and await blocks at a
 * two-party CyclicBarrier until that callback records status and errorCode and reaches the
 * barrier. Barcode scanning restarts itself after each read and hands every result to native code.
 */
package br.com.miralor.sk210;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.topwise.cloudpos.aidl.AidlDeviceService;
import com.topwise.cloudpos.aidl.camera.AidlCameraScanCode;
import com.topwise.cloudpos.aidl.camera.AidlDecodeCallBack;
import com.topwise.cloudpos.aidl.camera.DecodeMode;
import com.topwise.cloudpos.aidl.camera.DecodeParameter;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;

import java.lang.reflect.Method;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Gerenciador de serviços.
 */
public class DeviceServiceManager {
    /**
     * Outcome of the latest print wait. It is null until the first reset, NONE after reset,
     * TIMEOUT when set by await, and ERROR or COMPLETED when set by the printer listener.
     */
    public enum Status {
        /**
         * Nenhum status.
         */
        NONE,
        /**
         * Ocorreu o timeout de callback do serviço.
         */
        TIMEOUT,
        /**
         * Voltou o callback do serviço porém com erro de impressão.
         */
        ERROR,
        /**
         * Voltou o callback do serviço de impressão completo.
         */
        COMPLETED
    }

    private final static String TAG = DeviceServiceManager.class.getSimpleName();
    /**
     * nome do pacote do DeviceService.
     */
    private static final String DEVICE_SERVICE_PACKAGE_NAME = "com.android.topwise.topusdkservice";
    /**
     * Nome completo da classe DeviceService.
     */
    private static final String DEVICE_SERVICE_CLASS_NAME = "com.android.topwise.topusdkservice.service.DeviceService";
    /**
     * Ação do serviço.
     */
    private static final String ACTION_DEVICE_SERVICE = "topwise_cloudpos_device_service";

    /**
     * Instância.
     */
    private static DeviceServiceManager instance;
    /**
     * Serviço do device.
     */
    private AidlDeviceService mDeviceService;
    /**
     * Leitor de código pela câmera.
     */
    private AidlCameraScanCode mDecodeManager;
    /**
     * Static so that the static getService can use it. It is set by bindDeviceService, and until
     * then the lookup in getService fails inside its try block and yields null.
     */
    private static Context mContext;
    /**
     * True only while the intent-based binding made below API 26 is connected; on API 26 and later
     * it stays false.
     */
    private boolean isBind = false;
    /**
     * Keeps startDecode from starting a second scan; only a successful stopDecode clears it.
     */
    private boolean isDecoding = false;
    /**
     * The two parties are the thread waiting in await and the printer callback thread.
     */
    private CyclicBarrier cyclicBarrier;
    private Status status;
    /**
     * Last error reported by the printer or the decoder; zero means none has been reported since
     * the last reset or startDecode.
     */
    private int errorCode;

    private DeviceServiceManager() {
        cyclicBarrier = new CyclicBarrier(2);
    }

    /**
     * The first call creates the instance, and calls made after that return the same object.
     */
    public static DeviceServiceManager getInstance() {
        Log.d(TAG, "getInstance()");
        if (instance == null) {
            synchronized (DeviceServiceManager.class) {
                instance = new DeviceServiceManager();
            }
        }
        return instance;
    }

    /**
     * Bind do serviço do device.
     *
     * @param context o contexto onde o serviço será feito o bind.
     */
    public boolean bindDeviceService(Context context) {
        Log.i(TAG, "bindDeviceService");
        mContext = context;
        // From API 26 on, nothing is bound and true is returned at once; the service is then
        // fetched on demand by getDeviceService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //26
            return true;
        } else {
            Intent intent = new Intent();
            intent.setAction(ACTION_DEVICE_SERVICE);
            intent.setClassName(DEVICE_SERVICE_PACKAGE_NAME, DEVICE_SERVICE_CLASS_NAME);
            try {
                // A true result means only that the bind request was accepted; mDeviceService is
                // filled in later by onServiceConnected.
                boolean bindResult = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                Log.d(TAG, "bindResult = " + bindResult);
                return bindResult;
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
        // Reached only when bindService throws.
        return false;
    }

    public void unBindDeviceService() {
        Log.i(TAG, "unBindDeviceService");
        // Nothing was bound on API 26 and later, so there is nothing to release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //26
            return;
        } else {
            try {
                // Android throws IllegalArgumentException when the connection was never bound;
                // here it is caught and logged.
                mContext.unbindService(mConnection);
            } catch (Exception e) {
                Log.e(TAG, "unbind DeviceService service failed : " + e, e);
            }
        }
    }

    /**
     * Conexão.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the raw binder into the AIDL proxy on which getPrinter and getCameraManager
            // are called.
            mDeviceService = AidlDeviceService.Stub.asInterface(service);
            Log.d(TAG, "gz mDeviceService" + mDeviceService);
            isBind = true;
            Log.i(TAG, "onServiceConnected  :  " + mDeviceService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected  :  " + mDeviceService);
            // Clearing the field makes the next getDeviceService fall back to the reflective
            // lookup.
            mDeviceService = null;
            isBind = false;
        }
    };

    /**
     * Keeps any service already stored, whether it came from the connection or an earlier lookup.
     * Otherwise it looks the service up by the action name, and mDeviceService stays null if that
     * lookup fails.
     */
    public void getDeviceService() {
        if (mDeviceService == null) {
            mDeviceService = AidlDeviceService.Stub.asInterface(getService(ACTION_DEVICE_SERVICE));
        }
        Log.i(TAG, "onServiceDisconnected  :  " + mDeviceService);
    }

    /**
     * Obtem o device service por Reflect.
     *
     * @param serviceName nome do serviço.
     */
    private static IBinder getService(String serviceName) {
        IBinder binder = null;
        try {
            // ServiceManager is a hidden platform class, so it is loaded by name and reached
            // through reflection.
            Class<?> serviceManagerClass = mContext.getClassLoader().loadClass("android.os.ServiceManager");
            Method method = serviceManagerClass.getMethod("getService", String.class);
            // getService is static, so the receiver passed to invoke is ignored.
            binder = (IBinder) method.invoke(serviceManagerClass, serviceName);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

        return binder;
    }

    /**
     * Recupera o manager da impressora.
     */
    public AidlPrinter getPrintManager() {
        // Nothing is cached: each call refreshes the service and asks it for a printer binder. It
        // returns null when no service is available or the remote call fails.
        try {
            getDeviceService();
            if (this.mDeviceService != null) {
                return AidlPrinter.Stub.asInterface(this.mDeviceService.getPrinter());
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString(), e);
        }
        return null;
    }

    /**
     * Recupera o manager de captura.
     */
    public AidlCameraScanCode getCameraManager() {
        // Cached after the first success; a null result is not kept, so later calls try again.
        if (mDecodeManager == null) {
            try {
                getDeviceService();
                if (this.mDeviceService != null) {
                    mDecodeManager = AidlCameraScanCode.Stub.asInterface(this.mDeviceService.getCameraManager());
                } else {
                    return null;
                }
            } catch (RemoteException e) {
                Log.e(TAG, e.toString(), e);
            }
        }

        return mDecodeManager;
    }

    /**
     * Reinicia o estado da chamada da impressão para uma nova chamada.
     */
    public void reset() {
        // Clears a barrier broken by an earlier timeout or interruption. Without this, the next
        // await would fail at once with BrokenBarrierException.
        cyclicBarrier.reset();
        status = Status.NONE;
        errorCode = 0;
    }

    /**
     * Método de espera de retorno da chamada do serviço.
     */
    public void await(long timeout) {
        try {
            // Blocks until a printer callback also reaches the barrier, or until timeout
            // milliseconds pass. A timeout breaks the barrier, so a callback arriving afterwards
            // leaves its own await at once with BrokenBarrierException until reset is called.
            cyclicBarrier.await(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            Log.e(TAG, e.toString(), e);
            status = Status.TIMEOUT;
        } catch (InterruptedException | BrokenBarrierException e) {
            // Status is left as it was: NONE, unless a callback already set it.
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Listener da impressão.
     */
    public AidlPrinterListener printerListener() {
        // Each call returns a new listener, but every listener writes the same status and
        // errorCode and uses the same barrier, so only one print can be awaited at a time.
        return new AidlPrinterListener.Stub() {
            @Override
            public void onError(int error) throws RemoteException {
                String msg;
                try {
                    msg = String.format("Callback Error : %d", error);
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                    msg = "Callback Error : %d " + error;
                }
                Log.e(TAG, msg);
                // Status and errorCode are written before the barrier, so the thread in await sees
                // them once await returns.
                status = Status.ERROR;
                errorCode = error;
                try {
                    cyclicBarrier.await();
                } catch (InterruptedException | BrokenBarrierException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }

            @Override
            public void onPrintFinish() throws RemoteException {
                Log.d(TAG, "Callback Completed");
                status = Status.COMPLETED;
                try {
                    cyclicBarrier.await();
                } catch (InterruptedException | BrokenBarrierException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
        };
    }

    /**
     * Start the barcode decoding.
     */
    public void startDecode() {
        // A second call while decoding does nothing.
        if (!isDecoding) {
            try {
                // errorCode is shared with the printing path, so starting a scan also clears any
                // stored print error.
                errorCode = 0;
                if (getCameraManager() == null) {
                    return;
                }
                DecodeParameter decodeParameter = new DecodeParameter();
                // Single-scan mode is paired with handleDecode, which restarts scanning after
                // every result.
                decodeParameter.setDecodeMode(DecodeMode.MODE_SINGLE_SCAN_CODE).setFlashLightTimeout(-1);
                mDecodeManager.startDecode(decodeParameter, new AidlDecodeCallBack.Stub() {
                    @Override
                    public void onResult(String result) throws RemoteException {
                        handleDecode(result);
                    }

                    @Override
                    public void onError(int error) throws RemoteException {
                        Log.e(TAG, "Error decoding: " + error);
                        // A decoder error only updates errorCode; decoding is not restarted and
                        // isDecoding stays true.
                        errorCode = error;
                    }
                });
                // Set only when startDecode returned without a RemoteException.
                isDecoding = true;
                Log.d(TAG, "Decode started");
            } catch (RemoteException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * Stop the barcode decoding.
     */
    public void stopDecode() {
        try {
            if (getCameraManager() == null) {
                return;
            }
            mDecodeManager.stopDecode();
            // Cleared only when the remote stop succeeded.
            isDecoding = false;
            Log.d(TAG, "Decode stopped");
        } catch (RemoteException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Restart the barcode decoding.
     */
    private void restartDecode() {
        // stopDecode clears isDecoding first, so the delayed startDecode is not skipped. For
        // example, a code read at time t is followed by a new scan at about t plus 2 seconds, run
        // on the main looper.
        stopDecode();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startDecode();
            }
        }, 2000);
    }

    /**
     * When the barcode is read it comes here.
     */
    private void handleDecode(String result) {
        // Null results are ignored and do not restart the scan.
        if (result != null) {
            Log.d(TAG, "handleDecode(" + result + ")");
            // The restart is only scheduled here, so the 2 second delay counts from the read, not
            // from when the native handler returns.
            restartDecode();
            onHandleDecodeNative(result);
        }
    }

    /**
     * Implemented outside Java; its boolean result is not used here.
     */
    public native boolean onHandleDecodeNative(String result);

    public int getErrorCode() {
        return errorCode;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isBind() {
        return isBind;
    }
}
