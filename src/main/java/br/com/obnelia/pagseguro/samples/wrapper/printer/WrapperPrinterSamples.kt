package br.com.obnelia.pagseguro.samples.wrapper.printer

import android.content.Context
import br.com.obnelia.pagseguro.plugpagservice.wrapper.IPlugPagWrapper
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrinterData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException

fun printFromFileSample(context: Context) {
    val plugPagWrapper: IPlugPagWrapper = PlugPag(context)

    val data = PlugPagPrinterData(
        path = "Caminho do Arquivo", // AbsolutePath value
        alignMode = 1, // Optional. Align Mode values. Example: 1 - Right aligned. Check PlugPag Integration guide
        brightness = 1, // Optional. Brightness value. Example: 1 - Low Brightness. Check PlugPag Integration guide
    )

    try {
        // with opens printFromFileResult.result and does nothing with it, so the print outcome is
        // never checked here.
        val printFromFileResult = plugPagWrapper.printFromFile(data)
        with(printFromFileResult.result) {
            //Do something with the result...
        }
    } catch (e: PlugPagException) {
        //Handle exception...
    }
}
