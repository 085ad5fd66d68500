/*
 * Callbacks for an NFC operation; success and error both receive an NFC result.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNFCResult

interface PlugPagNFCListener {
    fun onSuccess(plugPagNFCResult: PlugPagNFCResult)

    fun onError(plugPagNFCResult: PlugPagNFCResult)
}
