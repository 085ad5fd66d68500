package br.com.obnelia.pagseguro.plugpagservice.wrapper

import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuth
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagPrintFileResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagUserDataResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.nfc.IWrapperNFC

/**
 * The calls a caller makes on the payment service through [PlugPag]. The two NFC calls are
 * declared again under the argument names the callers use.
 */
@Suppress("PARAMETER_NAME_CHANGED_ON_OVERRIDE")
interface IPlugPagWrapper : IWrapperNFC {

    @Throws(PlugPagException::class)
    override fun authNFCCardDirectly(dataEntry: PlugPagNFCAuth, timeout: Int): Int

    @Throws(PlugPagException::class)
    override fun apduCommand(apduData: ByteArray, timeOut: Int): PlugPagCmdExchangeResult

    @Throws(PlugPagException::class)
    fun getUserData(): PlugPagUserDataResult

    @Throws(PlugPagException::class)
    fun printFromFile(printerData: PlugPagPrinterData): PlugPagPrintFileResult

    @Throws(PlugPagException::class)
    fun reboot()
}
