/*
 * Receives whether an abort was requested, or an error message.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners

interface PlugPagAbortListener {
    fun onAbortRequested(abortResult: Boolean)

    fun onError(errorMessage: String)
}
