package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Identifies a pre-authorisation to look up.
 */
data class PlugPagPreAutoQueryData(
    val amount: Int,
    val installmentType: Int,
    val installments: Int,
    val cardNumber: String,
    val securityCode: String,
    val expirationDate: String,
    val transactionDate: String,
    val transactionCode: String
)
