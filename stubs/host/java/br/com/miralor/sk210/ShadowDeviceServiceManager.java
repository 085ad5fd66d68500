// Stand-in for the app's native side behind DeviceServiceManager: a Robolectric shadow that records
// each decoded code reaching onHandleDecodeNative.
package br.com.miralor.sk210;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(DeviceServiceManager.class)
public class ShadowDeviceServiceManager {
    private final List<String> decoded = new CopyOnWriteArrayList<>();

    /**
     * Records the code; answers whether it was taken.
     */
    @Implementation
    protected boolean onHandleDecodeNative(String result) {
        return decoded.add(result);
    }

    public List<String> getDecoded() {
        return decoded;
    }
}
