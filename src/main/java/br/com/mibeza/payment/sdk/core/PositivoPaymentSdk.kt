/*
 * Builds and reads the intents that carry a payment between a caller app and a payment app. The
 * caller turns a TransactionRequest into an intent with createTransactionData. The payment app
 * reads that intent's extras with unpackTransactionRequestData, then answers through
 * respondTransaction, which sets the activity result and finishes. The caller reads the result's
 * extras with unpackTransactionResponseData. Each pack function and its matching unpack function
 * share the private key constants, so a key renamed on one side must also change on the other.
 */
package br.com.mibeza.payment.sdk.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import br.com.mibeza.payment.sdk.internal.model.CallerAppData
import br.com.mibeza.payment.sdk.internal.model.InternalConstants
import br.com.mibeza.payment.sdk.internal.model.RequestData
import br.com.mibeza.payment.sdk.internal.model.TransactionRequest
import br.com.mibeza.payment.sdk.internal.model.TransactionRequestData
import br.com.mibeza.payment.sdk.internal.model.TransactionResponse
import br.com.mibeza.payment.sdk.internal.model.TransactionResponseData
import br.com.mibeza.payment.sdk.internal.model.TransactionStatusEnum
import br.com.mibeza.payment.sdk.internal.model.packCallerAppData

object PositivoPaymentSdk {

    // region Constants

    private const val POSITIVO_SCHEME = "positivo"

    private const val POSITIVO_HOST = "payment"

    const val POSITIVO_PAYMENT_SDK_VERSION = "0.0.1"

    const val ACTION_START_PAYMENT = "br.com.mibeza.paymentdemo.payment.START"

    const val ACTION_RESULT_START_PAYMENT =
        "br.com.mibeza.paymentdemo.payment.RESULT_START"

    const val PAYMENT_REQUEST_CODE = 1333

    /**
     * Request and response keys use distinct TREQ_ and TRSP_ prefixes, so a request bundle read
     * with unpackTransactionResponseData yields only default values.
     */
    private const val TRANSACTION_REQUEST_REFERENCE = "TREQ_REFERENCE"

        private const val TRANSACTION_REQUEST_AMOUNT = "TREQ_AMOUNT"

    private const val TRANSACTION_RESPONSE_REFERENCE = "TRSP_REFERENCE"

        private const val TRANSACTION_RESPONSE_AMOUNT = "TRSP_AMOUNT"

    private const val TRANSACTION_RESPONSE_RESULT_STATUS = "TRSP_RESULT_STATUS"

    const val RESULT_CODE_SUCCESS = 2000

    const val RESULT_CODE_FAILED = 2001

    // endregion Constants

    // region Methods and functions

    private fun unpackTransactionCallerAppData(bundle: Bundle): CallerAppData {
        val sdkVersion = bundle.getString(
            InternalConstants.CALLER_APP_INFO_SDK_VERSION,
            "",
        )
        val callerAppPackageName = bundle.getString(
            InternalConstants.CALLER_APP_INFO_CALLER_APP_PACKAGE_NAME,
            "",
        )
        val callerVersionCode = bundle.getString(
            InternalConstants.CALLER_APP_INFO_CALLER_VERSION_CODE,
            "",
        )
        val callerVersionName = bundle.getString(
            InternalConstants.CALLER_APP_INFO_CALLER_VERSION_NAME,
            "",
        )
        val callerAppName = bundle.getString(
            InternalConstants.CALLER_APP_INFO_CALLER_APP_NAME,
            "",
        )

        // Any caller field absent from the bundle comes back as an empty string.
        return CallerAppData(
            sdkVersion,
            callerAppPackageName,
            callerVersionCode,
            callerVersionName,
            callerAppName,
        )
    }

    fun unpackTransactionRequestData(bundle: Bundle): RequestData {
        // A missing amount reads as 0 and a missing reference as an empty string, so absent extras
        // give a zero-amount request rather than an error.
        val transactionAmount = bundle.getLong(
            TRANSACTION_REQUEST_AMOUNT,
        )
        val transactionReference = bundle.getString(
            TRANSACTION_REQUEST_REFERENCE,
            "",
        )

        val transactionRequest = TransactionRequest(transactionReference, transactionAmount)
        // Caller-app fields are read from the same flat bundle, because packCallerAppData writes
        // them beside the request keys.
        val callerAppInfo = unpackTransactionCallerAppData(bundle)

        return RequestData(callerAppInfo, transactionRequest)
    }

    private fun packTransactionResponseData(
        transactionResponseData: TransactionResponseData,
    ): Bundle {
        val bundle = Bundle()
        bundle.putLong(
            TRANSACTION_RESPONSE_AMOUNT,
            transactionResponseData.transactionResponse.amount,
        )
        bundle.putString(
            TRANSACTION_RESPONSE_REFERENCE,
            transactionResponseData.transactionResponse.transactReference,
        )
        // The status travels as its integer code, and unpackTransactionResponseData maps it back
        // through TransactionStatusEnum.fromCode.
        bundle.putInt(
            TRANSACTION_RESPONSE_RESULT_STATUS,
            transactionResponseData.transactionResponse.status.code,
        )
        return bundle
    }

    fun respondTransaction(
        activity: Activity,
        resultCode: Int,
        transactionResponseData: TransactionResponseData,
    ) {
        val intentToReturnResult =
            Intent(ACTION_RESULT_START_PAYMENT)
        intentToReturnResult.putExtras(packTransactionResponseData(transactionResponseData))
        // The result must be set before finish so that the launching activity receives this intent
        // and resultCode when this activity closes.
        activity.setResult(resultCode, intentToReturnResult)
        activity.finish()
    }

    fun unpackTransactionResponseData(bundle: Bundle): TransactionResponse {
        val transactionAmount = bundle.getLong(
            TRANSACTION_RESPONSE_AMOUNT,
        )
        val transactionReference = bundle.getString(
            TRANSACTION_RESPONSE_REFERENCE,
            "",
        )

        // A missing status defaults to UNKNOWN's code 0, which fromCode resolves back to UNKNOWN.
        val transactionResultStatusInt = bundle.getInt(
            TRANSACTION_RESPONSE_RESULT_STATUS,
            TransactionStatusEnum.UNKNOWN.code,
        )

        val transactionResultStatus = TransactionStatusEnum.fromCode(transactionResultStatusInt)
        return TransactionResponse(
            transactionAmount,
            transactionResultStatus,
            transactionReference,
        )
    }

    private fun packRequestData(context: Context, transactionRequest: TransactionRequest): Bundle {
        val bundle = Bundle()
        bundle.putString(TRANSACTION_REQUEST_REFERENCE, transactionRequest.transactReference)
        bundle.putLong(TRANSACTION_REQUEST_AMOUNT, transactionRequest.amount)
        // Adds the calling app's identity taken from context, which the payment side reads back
        // with unpackTransactionCallerAppData.
        bundle.packCallerAppData(context)
        return bundle
    }

    fun createTransactionData(
        context: Context,
        transactionRequest: TransactionRequest,
    ): TransactionRequestData {
        // The action and the data URI together address the payment app. The intent is returned
        // unlaunched inside TransactionRequestData, so the caller must start it.
        val transactionIntent =
            Intent(ACTION_START_PAYMENT, Uri.parse("$POSITIVO_SCHEME://$POSITIVO_HOST"))

        transactionIntent.putExtras(packRequestData(context, transactionRequest))

        return TransactionRequestData(transactionIntent)
    }

    // endregion Methods and functions
}
