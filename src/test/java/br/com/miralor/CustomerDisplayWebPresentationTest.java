/*
 * A customer-display presentation is shown on a second display that Robolectric adds. The WebView
 * inside it is found through the view tree, and the test checks which URL it last loaded and
 * whether it paged down, which a nested shadow records. A separate test pins the version string
 * returned by Nox.versao.
 */
package br.com.miralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomerDisplayWebPresentationTest.PagingWebView.class)
public class CustomerDisplayWebPresentationTest {

    /** Records pageDown, which the framework's WebView leaves to its engine. */
    @Implements(WebView.class)
    public static class PagingWebView extends ShadowWebView {
        /**
         * This field stays null until pageDown runs, so the Boolean type lets a test tell "never
         * paged" apart from "paged with bottom = false".
         */
        Boolean pagedDownToBottom;

        @Implementation
        protected boolean pageDown(boolean bottom) {
            // The argument is kept, and the method returns true as a successful page move would,
            // so the caller sees paging succeed.
            pagedDownToBottom = bottom;
            return true;
        }
    }

    @Test
    public void showsTheGivenPageOnTheSecondDisplay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A second display is added from a size qualifier, 480 by 320 dp. Its returned id is used
        // to fetch the Display and later to check that the presentation is on it.
        int displayId = ShadowDisplayManager.addDisplay("w480dp-h320dp");
        Display display = activity.getSystemService(DisplayManager.class).getDisplay(displayId);
        CustomerDisplayWebPresentation presentation = new CustomerDisplayWebPresentation(activity, display);
        presentation.show();

        ViewGroup content = presentation.findViewById(android.R.id.content);
        // The WebView is expected to be the first child of the first child of the content frame,
        // so changing the presentation's layout nesting breaks this lookup.
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        PagingWebView shadow = Shadow.extract(webView);
        // The shadow runs the page-load client callbacks that a finished load would trigger, so
        // whatever client the presentation installed sees a completed page before URLs are loaded.
        shadow.performSuccessfulPageLoadClientCallbacks();

        presentation.loadURL("https://shop.test/menu", false);
        // loadURL's work is expected to run through the main looper. Idling it runs that work
        // before the URL and paging are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://shop.test/menu", shadowOf(webView).getLastLoadedUrl());
        // With the flag false, no pageDown call is made, so the recorded value stays null.
        assertNull(shadow.pagedDownToBottom);

        presentation.loadURL("https://shop.test/cart", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(displayId, presentation.getDisplay().getDisplayId());
        assertEquals("https://shop.test/cart", shadowOf(webView).getLastLoadedUrl());
        // With the flag true, the page is moved with pageDown(true), which means all the way to
        // the bottom.
        assertEquals(Boolean.TRUE, shadow.pagedDownToBottom);
    }

    @Test
    public void versionIsTheFixedLiteral() {
        // The expected version is compared as an exact string, so any change to the returned
        // literal fails this test.
        assertEquals("1.10", Nox.versao());
    }
}
