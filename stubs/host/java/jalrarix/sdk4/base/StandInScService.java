package jalrarix.sdk4.base;

import android.os.IBinder;
import android.os.IInterface;

import org.robolectric.shadows.ShadowServiceManager;

import gedi.IscService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the terminal's system service "scservice" (IscService). sendData fills the
 * caller's buffer from {@link #random}, set beforehand; every call is recorded in
 * {@link #received} and returns {@link #status}.
 */
public class StandInScService extends IscService.IscServiceStub {
    public final List<String> received = new ArrayList<>();
    public int status = 0;
    public byte[] random = new byte[0];

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * This binder carries only this service, so it answers IscServiceStub.asInterface's query
     * whatever descriptor that names.
     */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return this;
    }

    @Override
    public int sendData(int len, byte[] data) {
        received.add("sendData(" + len + ")");
        System.arraycopy(random, 0, data, 0, Math.min(Math.min(len, data.length), random.length));
        return status;
    }

    @Override
    public int configure(int i, int i2) {
        received.add("configure(" + i + ", " + i2 + ")");
        return status;
    }

    @Override
    public int exchangeData(int i, byte[] bArr, int i2, byte[] bArr2, int[] iArr, byte[] bArr3) {
        received.add("exchangeData(" + i + ", " + StandInSecurityService.show(bArr) + ", " + i2 + ")");
        return status;
    }

    @Override
    public int getSlotCount() {
        received.add("getSlotCount()");
        return status;
    }

    @Override
    public int getState() {
        received.add("getState()");
        return status;
    }

    @Override
    public int transformBlock(byte[] bArr, int[] iArr) {
        received.add("transformBlock()");
        return status;
    }

    @Override
    public int transformData(byte[] bArr, int[] iArr) {
        received.add("transformData()");
        return status;
    }

    /**
     * Registers a new stand-in as the system service "scservice" and returns it. Robolectric's
     * public ShadowServiceManager.addBinderService hands out a binder of its own that carries the
     * service under its class name only, so the entry is made in the same registry with this
     * binder itself.
     */
    public static StandInScService install() throws ReflectiveOperationException {
        StandInScService service = new StandInScService();
        Class<?> entryType = Class.forName(ShadowServiceManager.class.getName() + "$BinderService");
        Class<?> binderType = Class.forName(ShadowServiceManager.class.getName() + "$BinderType");
        Constructor<?> constructor = entryType.getDeclaredConstructor(Class.class, String.class, binderType, Object.class);
        constructor.setAccessible(true);
        Field concrete = binderType.getDeclaredField("CONCRETE");
        concrete.setAccessible(true);
        Object entry = constructor.newInstance(IscService.class, IscService.class.getName(), concrete.get(null), service);
        Field cachedBinder = entryType.getDeclaredField("cachedBinder");
        cachedBinder.setAccessible(true);
        cachedBinder.set(entry, service);
        Field services = ShadowServiceManager.class.getDeclaredField("binderServices");
        services.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Object> registry = (Map<String, Object>) services.get(null);
        registry.put("scservice", entry);
        return service;
    }
}
