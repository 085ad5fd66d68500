/*
 * Reference and amount that a caller asks the payment app to process.
 */
package br.com.mibeza.payment.sdk.internal.model

data class TransactionRequest(
    val transactReference: String,
    val amount: Long,
)
