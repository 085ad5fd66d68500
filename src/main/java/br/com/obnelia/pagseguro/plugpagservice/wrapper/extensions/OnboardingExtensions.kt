/*
 * Checks whether the onboarding app and the payment service are installed, and builds market
 * intents to install either one. Also builds intents for a component, adds the new-task flag and
 * puts the caller's name and version on an intent. An installed check asks the package manager for
 * the package's info and reads NameNotFoundException as not installed. Each market intent is
 * ACTION_VIEW on the market details URI with the package id appended.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagAppIdentification
import br.com.obnelia.pagseguro.plugpagservice.wrapper.onboarding.PlugPagServiceOnboarding

private const val MARKET_DETAILS_URI = "market://details?id="

internal fun Context.isOnBoardingInstalled(): Boolean =
    isInstalled(PlugPagServiceOnboarding.ONBOARDING_PACKAGE_NAME)

internal fun Context.isPlugPagServiceInstalled(): Boolean = isInstalled(PlugPag.SERVICE_PACKAGE_NAME)

/**
 * Runs [block] only when some app can open a market details link.
 */
internal fun Context.doIfMarketInstalled(block: () -> Unit) {
    // The market intent with an empty package id only probes whether any activity handles market
    // links, so its target doesn't matter.
    if (createMarketIntent("").resolveActivity(packageManager) != null) {
        block()
    }
}

internal fun Context.createInstallOnBoardingIntent(): Intent =
    createMarketIntent(PlugPagServiceOnboarding.ONBOARDING_PACKAGE_NAME)

internal fun Context.createInstallPlugPagServiceIntent(): Intent =
    createMarketIntent(PlugPag.SERVICE_PACKAGE_NAME)

internal fun Intent.addNewTaskFlag(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

internal fun ComponentName.createIntent(): Intent = Intent().setComponent(this)

/**
 * Puts the name and version under TerminalLibExtras keys and returns the same intent, so calls can
 * chain.
 */
internal fun Intent.put(appId: PlugPagAppIdentification): Intent =
    putExtra(TerminalLibExtras.APP_NAME, appId.name)
        .putExtra(TerminalLibExtras.APP_VERSION, appId.version)

private fun createMarketIntent(packageName: String) =
    Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS_URI + packageName))

private fun Context.isInstalled(packageName: String): Boolean =
    try {
        // Flags 0 asks for no extra info; only whether this call throws matters.
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
