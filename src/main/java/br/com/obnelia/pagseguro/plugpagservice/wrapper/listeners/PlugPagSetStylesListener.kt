/*
 * Receives the boolean result of setting styles, or an error message.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners

interface PlugPagSetStylesListener {
    fun onSetStylesFinished(setStylesResult: Boolean)

    fun onError(errorMessage: String)
}
