package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * One installment option: how many installments, the amount of each and the total paid, in cents.
 */
data class PlugPagInstallment(
    val quantity: Int,
    val amount: Int,
    val total: Int
)
