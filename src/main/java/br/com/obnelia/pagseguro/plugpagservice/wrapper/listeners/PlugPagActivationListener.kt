/*
 * Callbacks for activation: success and error both receive the initialization result, and progress
 * events arrive as event data.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult

interface PlugPagActivationListener {
    fun onSuccess(result: PlugPagInitializationResult)

    fun onError(result: PlugPagInitializationResult)

    fun onActivationProgress(data: PlugPagEventData)
}
