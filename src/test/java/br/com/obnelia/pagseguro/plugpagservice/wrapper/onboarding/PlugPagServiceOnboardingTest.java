/*
 * Tests PlugPagServiceOnboarding against the Robolectric package manager. With no activity
 * resolving the market details intent, startOnBoarding starts nothing. With one, each call opens
 * the market page for the first missing app: the onboarding package first, then the service
 * package. Once both are installed, the onboarding activity is started with the app name and
 * version as extras.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagAppIdentification;

@RunWith(RobolectricTestRunner.class)
public class PlugPagServiceOnboardingTest {
    /**
     * Each test gets its own instance, so packages installed and activities started stay within
     * that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final PlugPagServiceOnboarding onboarding =
            new PlugPagServiceOnboarding(app, new PlugPagAppIdentification("Loja", "1.10"));

    /**
     * Registers a bare PackageInfo so that the package manager reports the package as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void withNoMarketNothingStarts() {
        onboarding.startOnBoarding();
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void theMarketInstallsWhicheverAppIsMissingThenTheOnboardingStarts() {
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market.app";
        market.activityInfo.name = "market.app.Details";
        // Resolves the market details URI with an empty id, which is enough for startOnBoarding to
        // find a market.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=")), market);

        onboarding.startOnBoarding();
        Intent install = shadowApp.getNextStartedActivity();
        assertEquals("market://details?id=" + PlugPagServiceOnboarding.ONBOARDING_PACKAGE_NAME, install.getDataString());
        // The NEW_TASK bit is masked out because the intent may carry other flags too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // With only the onboarding app installed, the next market page asked for is the service's.
        install(PlugPagServiceOnboarding.ONBOARDING_PACKAGE_NAME);
        onboarding.startOnBoarding();
        assertEquals("market://details?id=" + PlugPag.SERVICE_PACKAGE_NAME, shadowApp.getNextStartedActivity().getDataString());

        install(PlugPag.SERVICE_PACKAGE_NAME);
        onboarding.startOnBoarding();
        Intent start = shadowApp.getNextStartedActivity();
        // With both apps installed, the identification given to the constructor travels as the
        // PP_APP_NAME and PP_APP_VERSION extras.
        assertEquals(PlugPagServiceOnboarding.ONBOARDING_CLASS_NAME, start.getComponent().getClassName());
        assertEquals("Loja", start.getStringExtra("PP_APP_NAME"));
        assertEquals("1.10", start.getStringExtra("PP_APP_VERSION"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
