/*
 * Callbacks for a payment: success and error carry the transaction result, two more report the
 * printer's outcome as a print result, and a progress callback receives event data.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult

interface PlugPagPaymentListener {
    fun onSuccess(transactionResult: PlugPagTransactionResult)

    fun onError(transactionResult: PlugPagTransactionResult)

    fun onPrinterSuccess(printerResult: PlugPagPrintResult)

    fun onPrinterError(printerResult: PlugPagPrintResult)

    fun onPaymentProgress(eventData: PlugPagEventData)
}
