/*
 * Collects the calling app's identity and writes it into a request bundle. generateCallerAppData
 * reads the package name, version code, version name and label from the package manager.
 * packCallerAppData then stores each of these fields as a string under the InternalConstants keys.
 * RequestData pairs that identity with the transaction once the payment side has read both back.
 */
package br.com.mibeza.payment.sdk.internal.model

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import br.com.mibeza.payment.sdk.core.PositivoPaymentSdk
import br.com.mibeza.payment.sdk.internal.model.InternalConstants.CALLER_APP_INFO_CALLER_APP_NAME
import br.com.mibeza.payment.sdk.internal.model.InternalConstants.CALLER_APP_INFO_CALLER_APP_PACKAGE_NAME
import br.com.mibeza.payment.sdk.internal.model.InternalConstants.CALLER_APP_INFO_CALLER_VERSION_CODE
import br.com.mibeza.payment.sdk.internal.model.InternalConstants.CALLER_APP_INFO_CALLER_VERSION_NAME
import br.com.mibeza.payment.sdk.internal.model.InternalConstants.CALLER_APP_INFO_SDK_VERSION

data class RequestData(
    val callerAppInfo: CallerAppData,
    val transactionRequest: TransactionRequest,
)


fun Bundle.packCallerAppData(
    context: Context,
) {
    val callerAppInfo = generateCallerAppData(context)
    this.putString(CALLER_APP_INFO_SDK_VERSION, callerAppInfo.sdkVersion)
    this.putString(
        CALLER_APP_INFO_CALLER_APP_PACKAGE_NAME,
        callerAppInfo.appPackageName,
    )
    this.putString(
        CALLER_APP_INFO_CALLER_APP_NAME,
        callerAppInfo.appName,
    )
    this.putString(
        CALLER_APP_INFO_CALLER_VERSION_NAME,
        callerAppInfo.appVersionName,
    )
    this.putString(
        CALLER_APP_INFO_CALLER_VERSION_CODE,
        callerAppInfo.appVersionCode,
    )
}

fun generateCallerAppData(context: Context): CallerAppData {
    val packageManager = context.packageManager
    // The version code is turned into a string below, so every caller field travels as a string
    // and can be read back with getString.
    val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
    // If the application info lookup throws NameNotFoundException, the label falls back to the
    // literal unknown.
    val applicationInfo = try {
        packageManager.getApplicationInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
    val appName = applicationInfo?.let { packageManager.getApplicationLabel(it) } ?: "unknown"

    // The SDK version comes from the constant in PositivoPaymentSdk, not from the context.
    return CallerAppData(
        PositivoPaymentSdk.POSITIVO_PAYMENT_SDK_VERSION,
        context.packageName,
        packageInfo.versionCode.toString(),
        packageInfo.versionName,
        appName.toString(),
    )
}
