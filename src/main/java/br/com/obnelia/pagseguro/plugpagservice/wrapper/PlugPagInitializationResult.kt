package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The answer to an activation or a deactivation: 0 when accepted.
 */
data class PlugPagInitializationResult(val result: Int)
