package br.com.obnelia.pagseguro.plugpagservice.wrapper.nfc

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNFCDetectRemoveCard
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNFCResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNearFieldCardData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagBeepData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagLedData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuth
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuthDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagSimpleNFCData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResultDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException

interface IWrapperNFC {

    /**
     * Reads data from an NFC card.
     * @param cardData with cardType and the data to be read.
     */
    @Throws(PlugPagException::class)
    fun readFromNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult

    /**
     * Writes data to an NFC card.
     * @param cardData with cardType and the data to be written in the card.
     * @return [PlugPagNFCResult] with the result of the operation.
     */
    @Throws(PlugPagException::class)
    fun writeToNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult

    /**
     * Aborts the NFC operation.
     */
    @Throws(PlugPagException::class)
    fun abortNFC(): PlugPagNFCResult

    /**
     * Starts to search for an NFC card.
     * @return [PlugPagNFCInfosResultDirectly] with the data of the card.
     */
    @Throws(PlugPagException::class)
    fun detectNfcCardDirectly(cardType: Int, timeout: Int): PlugPagNFCInfosResultDirectly

    /**
     * Tries to authenticate an NFC card, using the default timeout.
     * @return [Int] with the result of the authentication
     */
    @Throws(PlugPagException::class)
    fun authNFCCardDirectly(authData: PlugPagNFCAuth): Int = authNFCCardDirectly(authData, NFC_AUTH_TIMEOUT)

    /**
     * Implementations must provide this overload, because the one-argument version delegates here
     * with NFC_AUTH_TIMEOUT.
     */
    @Throws(PlugPagException::class)
    fun authNFCCardDirectly(authData: PlugPagNFCAuth, timeout: Int): Int

    /**
     * Tries to read data from an NFC card.
     * @return [PlugPagNFCResult] with the data of the card.
     */
    @Throws(PlugPagException::class)
    fun readNFCCardDirectly(cardData: PlugPagSimpleNFCData): PlugPagNFCResult

    @Throws(PlugPagException::class)
    fun beep(beepData: PlugPagBeepData): Int

    @Throws(PlugPagException::class)
    fun getNFCInfos(cardType: Int): PlugPagNFCInfosResult

    /**
     * The length is passed separately, so an implementation cannot take it from command.size.
     */
    @Throws(PlugPagException::class)
    fun apduCommand(command: ByteArray, dataLength: Int): PlugPagCmdExchangeResult

    @Throws(PlugPagException::class)
    fun startNFCCardDirectly(): Int

    @Throws(PlugPagException::class)
    fun stopNFCCardDirectly(): Int

    @Throws(PlugPagException::class)
    fun writeToNFCCardDirectly(cardData: PlugPagSimpleNFCData): Int

    @Throws(PlugPagException::class)
    fun justAuthNfcDirectly(plugPagNFCAuthDirectly: PlugPagNFCAuthDirectly): Int

    @Throws(PlugPagException::class)
    fun detectNfcRemoveDirectly(detectRemove: PlugPagNFCDetectRemoveCard): Int

    @Throws(PlugPagException::class)
    fun setLed(ledData: PlugPagLedData): Int

    /**
     * Implementations cannot change the default used by the one-argument authNFCCardDirectly
     * overload.
     */
    companion object {
        /**
         * This is private, so callers cannot read it. To use a different timeout, call the
         * two-argument overload. The unit is whatever that overload expects.
         */
        private const val NFC_AUTH_TIMEOUT = 10
    }
}
