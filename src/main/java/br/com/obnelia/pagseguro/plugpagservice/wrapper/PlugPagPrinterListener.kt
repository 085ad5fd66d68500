package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Told how a receipt print ended.
 */
interface PlugPagPrinterListener {
    fun onSuccess(result: PlugPagPrintResult)

    fun onError(result: PlugPagPrintResult)
}
