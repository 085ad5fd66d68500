package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The answer to an abort: PlugPag.RET_OK when the abort was requested.
 */
data class PlugPagAbortResult(val result: Int)
