/*
 * Receives calculated installments, either as plain strings or as installment objects with total
 * amounts, or an error message.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInstallment

interface PlugPagInstallmentsListener {
    fun onCalculateInstallments(installments: Array<out String>)

    fun onCalculateInstallmentsWithTotalAmount(installmentsWithTotalAmount: Array<out PlugPagInstallment>)

    fun onError(errorMessage: String)
}
