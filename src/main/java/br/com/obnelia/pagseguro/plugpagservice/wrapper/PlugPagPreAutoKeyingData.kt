package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * A pre-authorisation request with the card keyed in on the terminal.
 */
data class PlugPagPreAutoKeyingData(
    val amount: Int,
    val installmentType: Int,
    val installments: Int,
    val userReference: String,
    val printReceipt: Boolean
)
