package br.com.obnelia.pagseguro.plugpagservice.wrapper.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.toCardIssuerNationality
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPrintActionListener

/**
 * Turns print broadcasts into calls on the listener held in the companion. Broadcasts with any
 * other action, or a null intent, are ignored.
 */
open class PlugPagPrintActionReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_PRINT_LISTENER = "br.com.obnelia.pagseguro.plugpagservice.PRINT_LISTENER"

        /**
         * Kept in the companion, so one listener is shared by every instance of this receiver.
         * Setting it to null silences delivery, since every call on it is a safe call.
         */
        private var mPrintListener: PlugPagPrintActionListener? = null

        fun setPrintListener(printListener: PlugPagPrintActionListener?) {
            mPrintListener = printListener
        }

        fun getPrintListener(): PlugPagPrintActionListener? = mPrintListener

        /**
         * Overrides nothing, so the callback only does what the interface members do by default. A
         * new object is made for each print.
         */
        private fun getOnFinishPlugPagPrintActions() =
            object : PlugPagPrintActionListener.OnFinishPlugPagPrintActions {
            }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        try {
            if (intent != null && intent.action == ACTION_PRINT_LISTENER) {
                // Only PP_ACTION 6 builds a result and calls onPrint. Any other value, or no
                // extras at all, goes to onError.
                if (intent.extras != null && (intent.extras!!.getInt("PP_ACTION") == 6)) {
                    // Missing string keys give null, and missing int keys give 0. PP_PAYMENT_TYPE
                    // arrives as a string and is parsed, so "3" gives 3 and an absent key gives 0.
                    val transactionResult = PlugPagTransactionResult(
                        intent.extras?.getString("PP_MESSAGE"),
                        intent.extras?.getString("PP_ERROR_CODE"),
                        intent.extras?.getString("PP_TRANSACTION_CODE"),
                        intent.extras?.getString("PP_TRANSACTION_ID"),
                        intent.extras?.getString("PP_DATE"),
                        intent.extras?.getString("PP_TIME"),
                        intent.extras?.getString("PP_HOST_NSU"),
                        intent.extras?.getString("PP_CARD_BRAND"),
                        intent.extras?.getString("PP_CARD_BIN"),
                        intent.extras?.getString("PP_CARD_HOLDER"),
                        intent.extras?.getString("PP_USER_REFERENCE"),
                        intent.extras?.getString("PP_TERMINAL_SN"),
                        intent.extras?.getString("PP_AMOUNT"),
                        intent.extras?.getString("PP_ACCOUNT_BALANCE"),
                        intent.extras?.getString("PP_CARD_APPLICATION"),
                        intent.extras?.getString("PP_LABEL"),
                        intent.extras?.getString("PP_CARD_HOLDER_NAME"),
                        intent.extras?.getString("PP_CARD_HOLDER_NAME_EXT"),
                        intent.extras?.getInt("PP_CARD_ISSUER_NATIONALITY").toCardIssuerNationality(),
                        intent.extras?.getInt("PP_RESULT") ?: 0,
                        intent.extras?.getString("PP_READER_MODEL"),
                        intent.extras?.getString("PP_NSU"),
                        intent.extras?.getString("PP_AUTO_CODE"),
                        intent.extras?.getChar("PP_INSTALLMENTS"),
                        intent.extras?.getInt("PP_ORIGINAL_AMOUNT"),
                        intent.extras?.getString("PP_BUYER_NAME"),
                        Integer.parseInt(intent.extras?.getString("PP_PAYMENT_TYPE", "0")
                            ?: "0"),
                        intent.extras?.getString("PP_TYPE_TRANSACTION"),
                        intent.extras?.getString("PP_APP_IDENTIFICATION"),
                        intent.extras?.getString("PP_CARD_HASH"),
                        intent.extras?.getString("PRE_AUTO_DUE_DATE"),
                        intent.extras?.getString("PP_PRE_AUTO_ORIGINAL_AMOUNT"),
                        intent.extras?.getInt("PP_USER_REGISTERED", 0) ?: 0,
                        intent.extras?.getString("PP_ACCUMULATED_VALUE"),
                        intent.extras?.getString("PP_CONSUMER_IDENTIFICATION"),
                        intent.extras?.getString("PP_CURRENT_BALANCE"),
                        intent.extras?.getString("PP_CONSUMER_PHONE_NUMBER"),
                        intent.extras?.getString("PP_DYNAMIC_MSG_LIST_DATA"),
                        intent.extras?.getString("PP_PARTIAL_PAY_AUTHORIZED_AMOUNT"),
                        intent.extras?.getString("PP_PARTIAL_PAY_REMAINING_AMOUNT")
                    )
                    // The phone number is an empty string when the key is absent.
                    mPrintListener?.onPrint(
                        intent.extras?.getString("PP_PHONE_NUMBER", ""),
                        transactionResult,
                        getOnFinishPlugPagPrintActions()
                    )
                } else {
                    // With no extras, both the message and the code are empty strings.
                    mPrintListener?.onError(PlugPagException(
                        intent.extras?.getString("PP_ERROR_MESSAGE") ?: "",
                        intent.extras?.getString("PP_ERROR_CODE") ?: ""))
                }
            }
        } catch (ex: PlugPagException) {
            // Only PlugPagException is caught here, and it is just logged. Other exceptions
            // propagate out of onReceive.
            Logger.log("Exception on ${javaClass.simpleName}", ex)
        }
    }
}
