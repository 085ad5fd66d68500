/*
 * Amount, status and reference read back from a payment result.
 */
package br.com.mibeza.payment.sdk.internal.model

data class TransactionResponse(
    val amount: Long,
    val status: TransactionStatusEnum,
    val transactReference: String,
)
