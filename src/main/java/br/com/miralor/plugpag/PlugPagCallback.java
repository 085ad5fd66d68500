/*
 * Receives PlugPag events, logs each event's code and custom message, and passes the same event
 * object to native code. The class is package-private, so Java code can name it only inside this
 * package.
 */
package br.com.miralor.plugpag;

import android.util.Log;

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventListener;

class PlugPagCallback implements PlugPagEventListener {
    private static final String TAG = PlugPagCallback.class.getName();

    @Override
    public void onEvent(PlugPagEventData plugPagEventData) {
        Log.d(TAG, "plugPagEventData EventCode=" + plugPagEventData.getEventCode() +
                " CustomMessage=" + plugPagEventData.getCustomMessage());
        onEventNative(plugPagEventData);
    }

    /**
     * Implemented outside Java through JNI, so the library that provides it must be loaded before
     * the first event arrives.
     */
    public native void onEventNative(PlugPagEventData plugPagEventData);
}
