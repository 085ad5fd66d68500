package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Where to send a transaction's receipt by SMS.
 */
data class PlugPagReceiptSMSData(
    val phoneNumber: String,
    val transactionCode: String
)
