package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * A pre-authorisation request with the card presented.
 */
data class PlugPagPreAutoData(
    val amount: Int,
    val installmentType: Int,
    val installments: Int,
    val userReference: String,
    val printReceipt: Boolean
)
