/*
 * Decides which onboarding step to launch: installing the onboarding app, installing
 * PlugPagService, or opening the onboarding activity. startOnBoarding checks the two installs in
 * that order and starts only the first missing step, so a caller repeats the call until the
 * onboarding screen opens. Each intent gets the new-task flag, is logged and is started from the
 * stored context.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.onboarding

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagAppIdentification
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.addNewTaskFlag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.createIntent
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.createInstallOnBoardingIntent
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.createInstallPlugPagServiceIntent
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.doIfMarketInstalled
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.isOnBoardingInstalled
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.isPlugPagServiceInstalled
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.put

class PlugPagServiceOnboarding(private val context: Context, private val appId: PlugPagAppIdentification) :
    IWrapperOnboarding {

    companion object {
        /**
         * The package and class name address the onboarding activity explicitly by component, not
         * by action.
         */
        const val ONBOARDING_PACKAGE_NAME = "br.com.obnelia.pagseguro.onboarding"
        const val ONBOARDING_CLASS_NAME =
            "$ONBOARDING_PACKAGE_NAME.ui.onboarding.OnBoardingActivity"
    }

    override fun startOnBoarding() {
        with(context) {
            if (!isOnBoardingInstalled()) {
                doIfMarketInstalled {
                    val intent = createInstallOnBoardingIntent().addNewTaskFlag()
                    logIntent(intent, "InstallOnBoardingIntent")
                    startActivity(intent)
                }
                // The method returns here whether or not the doIfMarketInstalled block runs, so
                // the service check waits for a later call.
                return
            }

            if (!isPlugPagServiceInstalled()) {
                doIfMarketInstalled {
                    val intent = createInstallPlugPagServiceIntent().addNewTaskFlag()
                    logIntent(intent, "InstallPlugPagServiceIntent")
                    startActivity(intent)
                }
                return
            }

            // This is reached only when both the onboarding app and the service report as
            // installed.
            val intent = createOnBoardingIntent().addNewTaskFlag()
            logIntent(intent, "OnBoardingIntent")
            startActivity(intent)
        }
    }

    /**
     * The intent targets the onboarding activity and carries appId, attached through the put
     * extension.
     */
    private fun createOnBoardingIntent() =
        ComponentName(ONBOARDING_PACKAGE_NAME, ONBOARDING_CLASS_NAME).createIntent()
            .put(appId)

    private fun logIntent(intent: Intent, tag: String) {
        // The flags appear in the log as the raw integer bitmask from Intent.getFlags.
        Logger.log("Starting $tag: ${intent.action} - ${intent.component} - ${intent.flags}")
    }
}
