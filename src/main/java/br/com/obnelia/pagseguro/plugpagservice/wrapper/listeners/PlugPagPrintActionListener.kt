/*
 * Lets a listener act on a printed transaction: onPrint hands it the phone number, the transaction
 * result and the finishing actions, and onError hands it the exception. Every parameter is
 * nullable, so a listener checks each before use.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException

interface PlugPagPrintActionListener {

    fun onPrint(
        phoneNumber: String?,
        transactionResult: PlugPagTransactionResult?,
        onFinishActions: OnFinishPlugPagPrintActions?
    )

    fun onError(exception: PlugPagException?)

    /**
     * What the listener may do once the transaction is printed: each tells the service through
     * [PlugPag.doPrintAction].
     */
    interface OnFinishPlugPagPrintActions {
        fun doPrint(plugPag: PlugPag) = plugPag.doPrintAction(PlugPag.PRINT_ACTION_PRINT)

        fun doNothing(plugPag: PlugPag) = plugPag.doPrintAction(PlugPag.PRINT_ACTION_NOTHING)

        fun showPopup(plugPag: PlugPag) = plugPag.doPrintAction(PlugPag.PRINT_ACTION_POPUP)

        // sendSMS needs a non-null phone number, though onPrint may deliver null.
        fun sendSMS(plugPag: PlugPag, phoneNumber: String) =
            plugPag.doPrintAction(PlugPag.PRINT_ACTION_SMS, phoneNumber)
    }
}
