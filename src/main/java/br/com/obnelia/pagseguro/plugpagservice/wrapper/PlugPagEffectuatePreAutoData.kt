package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Turns a pre-authorisation into a payment of the given amount.
 */
data class PlugPagEffectuatePreAutoData(
    val amount: Int,
    val userReference: String,
    val printReceipt: Boolean,
    val transactionId: String,
    val transactionCode: String
)
