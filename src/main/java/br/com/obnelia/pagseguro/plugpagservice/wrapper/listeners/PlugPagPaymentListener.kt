package br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult

interface PlugPagPaymentListener {
    fun onPrinterSuccess(printerResult: PlugPagPrintResult)

    fun onPrinterError(printerResult: PlugPagPrintResult)
}
