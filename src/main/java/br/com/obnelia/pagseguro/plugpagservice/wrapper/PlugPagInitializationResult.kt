package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The answer to an activation or a deactivation: PlugPag.RET_OK when accepted.
 */
data class PlugPagInitializationResult(val result: Int)
