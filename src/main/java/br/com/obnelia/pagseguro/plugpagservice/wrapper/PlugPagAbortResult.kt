package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The answer to an abort: 0 when the abort was requested.
 */
data class PlugPagAbortResult(val result: Int)
