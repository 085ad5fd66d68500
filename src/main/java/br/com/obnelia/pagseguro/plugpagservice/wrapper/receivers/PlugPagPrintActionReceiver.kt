/*
 * Forwards the print-listener broadcast to a single listener held in the companion object.
 * onReceive ignores other actions. When PP_ACTION in the extras is 6, it rebuilds a transaction
 * result and calls onPrint; otherwise it calls onError. A broadcast that arrives before
 * setPrintListener is called is dropped.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import br.com.obnelia.pagseguro.plugpagservice.wrapper.Logger
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.toPlugPagTransactionResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPrintActionListener

open class PlugPagPrintActionReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_PRINT_LISTENER = "br.com.obnelia.pagseguro.plugpagservice.PRINT_LISTENER"

        /**
         * Every receiver instance shares this listener, and passing null detaches it.
         */
        private var mPrintListener: PlugPagPrintActionListener? = null

        fun setPrintListener(printListener: PlugPagPrintActionListener?) {
            mPrintListener = printListener
        }

        fun getPrintListener(): PlugPagPrintActionListener? = mPrintListener

        /**
         * Each call creates a new object that overrides nothing, so onPrint gets only the
         * interface's default members.
         */
        private fun getOnFinishPlugPagPrintActions() =
            object : PlugPagPrintActionListener.OnFinishPlugPagPrintActions {
            }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        try {
            if (intent != null && intent.action == ACTION_PRINT_LISTENER) {
                if (intent.extras != null && (intent.extras!!.getInt("PP_ACTION") == 6)) {
                    val transactionResult = intent.extras!!.toPlugPagTransactionResult()
                    mPrintListener?.onPrint(
                        intent.extras?.getString("PP_PHONE_NUMBER", ""),
                        transactionResult,
                        getOnFinishPlugPagPrintActions()
                    )
                } else {
                    // This branch also runs when the extras are null; the message and the code
                    // then both become empty strings.
                    mPrintListener?.onError(PlugPagException(
                        intent.extras?.getString("PP_ERROR_MESSAGE") ?: "",
                        intent.extras?.getString("PP_ERROR_CODE") ?: ""))
                }
            }
        } catch (ex: PlugPagException) {
            // Only PlugPagException is caught and logged; any other exception escapes onReceive.
            Logger.log("Exception on ${javaClass.simpleName}", ex)
        }
    }
}
