package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The open pre-authorisations: result 0 when the service could list them.
 */
data class PlugPagPreAutoListResult(
    val result: Int,
    val transactions: List<PlugPagTransactionResult>
)
