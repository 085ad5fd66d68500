/*
 * Calls reboot on a PlugPag wrapper built from the given Context, catching any PlugPagException
 * the call throws so it does not propagate.
 */
package br.com.obnelia.pagseguro.samples.wrapper.system

import android.content.Context
import br.com.obnelia.pagseguro.plugpagservice.wrapper.IPlugPagWrapper
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException

fun rebootSample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    try {
        plugPagWrapper.reboot()
    } catch (e: PlugPagException) {
        //Handle exception...
    }
}
