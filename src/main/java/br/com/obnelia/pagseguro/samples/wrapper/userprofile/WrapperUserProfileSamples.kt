/*
 * Calls getUserData on a PlugPag wrapper built from the given Context and opens the returned value
 * in a with block, catching PlugPagException.
 */
package br.com.obnelia.pagseguro.samples.wrapper.userprofile

import android.content.Context
import br.com.obnelia.pagseguro.plugpagservice.wrapper.IPlugPagWrapper
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException

fun getUserDataSample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    try {
        val plugPagUserDataResult = plugPagWrapper.getUserData()
        // The whole returned object is the receiver here, not a result property.
        with(plugPagUserDataResult) {
            //Do something with the result...
        }
    } catch (e: PlugPagException) {
        //Handle exception...
    }
}
