// Stand-in for the app's native side behind EpsonSatGerLibWrapper: a Robolectric shadow that
// records what reaches onErrorNative and onReceivedDataUpdateNative.
package br.com.miralor.sat.epson;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(EpsonSatGerLibWrapper.class)
public class ShadowEpsonSatGerLibWrapper {
    private final List<String> errors = new CopyOnWriteArrayList<>();
    private final List<String> updates = new CopyOnWriteArrayList<>();

    @Implementation
    protected void onErrorNative(String error) {
        errors.add(error);
    }

    @Implementation
    protected void onReceivedDataUpdateNative(String data) {
        updates.add(data);
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getUpdates() {
        return updates;
    }
}
