package br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners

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
     * What the listener may do once the transaction is printed.
     */
    interface OnFinishPlugPagPrintActions
}
