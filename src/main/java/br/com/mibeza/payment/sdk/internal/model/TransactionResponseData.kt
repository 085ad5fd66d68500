/*
 * Wrapper that the payment app passes to respondTransaction for packing.
 */
package br.com.mibeza.payment.sdk.internal.model

data class TransactionResponseData(
    val transactionResponse: TransactionResponse,
)
