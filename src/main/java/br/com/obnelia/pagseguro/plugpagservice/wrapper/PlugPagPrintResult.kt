package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The answer to a print: PlugPag.RET_OK when printed.
 */
data class PlugPagPrintResult(val result: Int)
