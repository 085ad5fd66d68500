package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The transaction to void: its code first, then its id.
 */
data class PlugPagVoidData(
    val transactionCode: String,
    val transactionId: String,
    val printReceipt: Boolean
)
