/*
 * Stands in for the app's native side behind PlugPagCallback.onEventNative: a Robolectric shadow
 * that records each event the native method receives.
 */
package br.com.miralor.plugpag;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventData;

@Implements(className = "br.com.miralor.plugpag.PlugPagCallback")
public class ShadowPlugPagCallback {
    private static final List<PlugPagEventData> received = new ArrayList<>();

    @Implementation
    protected void onEventNative(PlugPagEventData plugPagEventData) {
        received.add(plugPagEventData);
    }

    /** The events that reached the native side, oldest first. */
    public static List<PlugPagEventData> getReceived() {
        return received;
    }

    @Resetter
    public static void reset() {
        received.clear();
    }
}
