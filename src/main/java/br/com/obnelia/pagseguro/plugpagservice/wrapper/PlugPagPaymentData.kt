package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * A payment request. The amount is in cents; type and installmentType take PlugPag's TYPE_* and
 * INSTALLMENT_TYPE_* constants.
 */
data class PlugPagPaymentData(
    val type: Int,
    val amount: Int,
    val installmentType: Int,
    val installments: Int,
    val userReference: String,
    val printReceipt: Boolean,
    val partialPay: Boolean,
    val isAuthorize: Boolean
)
