/*
 * Callback that receives each PlugPagEventData the service reports.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

interface PlugPagEventListener {
    fun onEvent(data: PlugPagEventData)
}
