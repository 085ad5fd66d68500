/*
 * With ShadowPlugPagCallback registered, an event passed to PlugPagCallback.onEvent is expected to
 * reach the shadowed native side unchanged.
 */
package br.com.miralor.plugpag;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventData;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlugPagCallback.class)
public class PlugPagCallbackTest {

    @Test
    public void anEventReachesTheNativeSideWithItsCodeAndMessage() {
        new PlugPagCallback().onEvent(new PlugPagEventData(18, "Insira o cartão"));
        // The comparison uses PlugPagEventData equality and List equality, so exactly one event
        // must arrive, with code 18 and the same message text.
        assertEquals(List.of(new PlugPagEventData(18, "Insira o cartão")), ShadowPlugPagCallback.getReceived());
    }
}
