/*
 * Holds the calling app's identity and SDK version, carried as strings in request bundles.
 */
package br.com.mibeza.payment.sdk.internal.model

data class CallerAppData(
    val sdkVersion: String,
    val appPackageName: String,
    val appVersionCode: String,
    val appVersionName: String,
    val appName: String,
)
