/*
 * Bundle keys for caller-app fields, written by packCallerAppData and read by PositivoPaymentSdk
 * when it unpacks request extras.
 */
package br.com.mibeza.payment.sdk.internal.model

internal object InternalConstants {

    const val CALLER_APP_INFO_CALLER_APP_PACKAGE_NAME = "CALLER_APP_PACKAGE_NAME"

    const val CALLER_APP_INFO_CALLER_APP_NAME = "CALLER_APP_NAME"

    const val CALLER_APP_INFO_CALLER_VERSION_CODE = "CALLER_APP_VERSION_CODE"

    const val CALLER_APP_INFO_CALLER_VERSION_NAME = "CALLER_APP_VERSION_NAME"

    const val CALLER_APP_INFO_SDK_VERSION = "SDK_VERSION"
}
