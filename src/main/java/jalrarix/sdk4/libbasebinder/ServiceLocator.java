package jalrarix.sdk4.libbasebinder;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Looks a named system service up through android.os.ServiceManager by reflection.
 */
public class ServiceLocator {

    private static final String TAG = "ServiceLocator";

    /**
     * Returns null when the service is not registered or the lookup fails; the failure is logged.
     */
    public static IBinder getService(String serviceName) {
        IBinder binder = null;
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method method = serviceManager.getMethod("getService", String.class);
            binder = (IBinder) method.invoke(serviceManager, serviceName);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

        return binder;
    }
}
