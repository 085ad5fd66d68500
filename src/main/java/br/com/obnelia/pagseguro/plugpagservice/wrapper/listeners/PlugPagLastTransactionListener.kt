/*
 * Receives the last transaction's result; the error callback receives the same result type, not a
 * message.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult

interface PlugPagLastTransactionListener {
    fun onRequestedLastTransaction(lastTransactionResult: PlugPagTransactionResult)

    fun onError(lastTransactionResult: PlugPagTransactionResult)
}
