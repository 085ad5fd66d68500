/*
 * Wraps the request intent built by createTransactionData, ready to launch.
 */
package br.com.mibeza.payment.sdk.internal.model

import android.content.Intent

data class TransactionRequestData(
    val transactionIntent: Intent,
)
