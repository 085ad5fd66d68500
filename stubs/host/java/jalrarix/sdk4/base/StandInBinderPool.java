package jalrarix.sdk4.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;

import gedi.BinderPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the terminal's binder-pool service, bound with the action
 * jalrarix.sdk4.base.service.BinderPoolService in the package jalrarix.sdk4.base: queryService
 * gives the binder put for a key, or null. The client keeps the first pool it connects to for the
 * whole process, so there is one pool and {@link #install()} puts a fresh security service in it.
 */
public class StandInBinderPool extends BinderPool.BinderPoolStub {
    public static final String ACTION = "jalrarix.sdk4.base.service.BinderPoolService";
    public static final String PACKAGE = "jalrarix.sdk4.base";
    public static final StandInBinderPool POOL = new StandInBinderPool();

    public final Map<Integer, IBinder> services = new HashMap<>();

    private StandInBinderPool() {
        attachInterface(this, "jalrarix.sdk4.base.IBinderPool");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public IBinder queryService(int key) {
        return services.get(key);
    }

    /**
     * Puts a new security service in the pool for key -1 and has the application bind the pool
     * under the client's intent (delivered through the main looper); returns the service.
     */
    public static StandInSecurityService install() {
        StandInSecurityService service = new StandInSecurityService();
        POOL.services.put(-1, service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(PACKAGE), new ComponentName(PACKAGE, ACTION), POOL);
        return service;
    }
}
