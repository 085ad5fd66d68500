package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The answer to a print: 0 when printed.
 */
data class PlugPagPrintResult(val result: Int)
