package br.com.obnelia.pagseguro.plugpagservice.wrapper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import java.util.concurrent.TimeUnit
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalServiceAppIdentification
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.BundleServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.GetUserDataServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.NFCCardInfosServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.NFCCmdExchangeServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.NFCServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.SynchronousServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.exceptions.TerminalLibException
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.Beep
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.Frequency
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCAuth
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCAuthDirectly
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCCardKeyType
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCData
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCDetectRemoveCardData
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCRemoveCardType
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results.NFCCardInfosResult
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results.NFCResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.EM1KeyType
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagBeepData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagLedData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuth
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuthDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagSimpleNFCData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResultDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagPrintFileResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagUserDataResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException

/**
 * Talks to the terminal's payment service. Each call binds the service, sends one request and
 * blocks until the answer comes back through the main looper, so it must not run on the main
 * thread.
 */
class PlugPag(private val context: Context) : IPlugPagWrapper {

    private val appIdentification = TerminalServiceAppIdentification(context)

    private var eventListener: PlugPagEventListener? = null

    fun setEventListener(listener: PlugPagEventListener) {
        eventListener = listener
    }

    override fun getUserData(): PlugPagUserDataResult =
        request(OPERATION_GET_USER_DATA, Bundle(), ::GetUserDataServiceConnection).run {
            PlugPagUserDataResult(
                city, address, cnpjCpf, complement, companyName, fantasyNickname,
                federationUnit, email
            )
        }

    override fun printFromFile(printerData: PlugPagPrinterData): PlugPagPrintFileResult {
        val extras = Bundle().apply {
            putString(TerminalLibExtras.PP_PRINTER_PATH, printerData.path)
            putInt(TerminalLibExtras.PP_PRINTER_ALIGN_MODE, printerData.alignMode)
            putInt(TerminalLibExtras.PP_PRINTER_BRIGHTNESS, printerData.brightness)
        }
        return request(OPERATION_PRINT_FROM_FILE, extras, ::BundleServiceConnection).run {
            PlugPagPrintFileResult(
                getInt(TerminalLibExtras.PP_PRINTER_RESULT),
                getString(TerminalLibExtras.PP_PRINTER_MESSAGE),
                getString(TerminalLibExtras.PP_PRINTER_ERROR_CODE),
                getInt(TerminalLibExtras.PP_PRINTER_STEP)
            )
        }
    }

    override fun reboot() {
        request(OPERATION_REBOOT, Bundle(), ::BundleServiceConnection)
    }

    override fun readFromNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult =
        request(OPERATION_NFC_READ, cardData.toNFCData().toBundle(TerminalLibExtras.PP_NFC_PWD_SLOTS),
            ::NFCServiceConnection).toPlugPagNFCResult()

    override fun writeToNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult =
        request(OPERATION_NFC_WRITE, cardData.toNFCData().toBundle(TerminalLibExtras.PP_NFC_DATA_SLOTS),
            ::NFCServiceConnection).toPlugPagNFCResult()

    override fun abortNFC(): PlugPagNFCResult =
        request(OPERATION_NFC_ABORT, Bundle(), ::NFCServiceConnection).toPlugPagNFCResult()

    override fun detectNfcCardDirectly(cardType: Int, timeout: Int): PlugPagNFCInfosResultDirectly =
        request(OPERATION_NFC_DETECT_CARD_DIRECTLY, cardTypeBundle(cardType, timeout),
            ::NFCCardInfosServiceConnection).run {
            PlugPagNFCInfosResultDirectly(result, this.cardType, cid, other, serialNumber)
        }

    override fun getNFCInfos(cardType: Int): PlugPagNFCInfosResult =
        request(OPERATION_NFC_INFOS, cardTypeBundle(cardType, null), ::NFCCardInfosServiceConnection)
            .run { PlugPagNFCInfosResult(result, this.cardType, cid, other, serialNumber) }

    override fun authNFCCardDirectly(dataEntry: PlugPagNFCAuth, timeout: Int): Int {
        val auth = NFCAuth(dataEntry.slot, dataEntry.block.toByte(), dataEntry.password,
            dataEntry.keyType.toNFCCardKeyType())
        val extras = cardTypeBundle(auth.type, timeout).apply {
            putInt(TerminalLibExtras.PP_NFC_START_SLOT, auth.slotNumber.toInt())
            putByteArray(TerminalLibExtras.PP_NFC_PWD_SLOTS, auth.password)
            putString(TerminalLibExtras.PP_NFC_CARD_KEY_TYPE, auth.cardKeyType.name)
        }
        return requestNFCResult(OPERATION_NFC_AUTH_DIRECTLY, extras)
    }

    override fun justAuthNfcDirectly(plugPagNFCAuthDirectly: PlugPagNFCAuthDirectly): Int {
        val auth = with(plugPagNFCAuthDirectly) {
            NFCAuthDirectly(block, password, keyType.toNFCCardKeyType(), cardId)
        }
        val extras = Bundle().apply {
            putInt(TerminalLibExtras.PP_NFC_START_SLOT, auth.slotNumber.toInt())
            putByteArray(TerminalLibExtras.PP_NFC_PWD_SLOTS, auth.password)
            putString(TerminalLibExtras.PP_NFC_CARD_KEY_TYPE, auth.cardKeyType.name)
            putByteArray(TerminalLibExtras.PP_NFC_SERIAL_NUMBER, auth.serialNumber)
        }
        return requestNFCResult(OPERATION_NFC_JUST_AUTH_DIRECTLY, extras)
    }

    override fun readNFCCardDirectly(cardData: PlugPagSimpleNFCData): PlugPagNFCResult =
        request(OPERATION_NFC_READ_DIRECTLY, cardData.toNFCData().toBundle(TerminalLibExtras.PP_NFC_PWD_SLOTS),
            ::NFCServiceConnection).toPlugPagNFCResult()

    override fun writeToNFCCardDirectly(cardData: PlugPagSimpleNFCData): Int =
        requestNFCResult(OPERATION_NFC_WRITE_DIRECTLY,
            cardData.toNFCData().toBundle(TerminalLibExtras.PP_NFC_DATA_SLOTS))

    override fun startNFCCardDirectly(): Int = requestNFCResult(OPERATION_NFC_START_DIRECTLY, Bundle())

    override fun stopNFCCardDirectly(): Int = requestNFCResult(OPERATION_NFC_STOP_DIRECTLY, Bundle())

    override fun detectNfcRemoveDirectly(detectRemove: PlugPagNFCDetectRemoveCard): Int {
        val removeCardType = NFCRemoveCardType.getByValueOrNull(detectRemove.type.value)
            ?: throw PlugPagException(MESSAGE_ERROR_REMOVE_TYPE)
        val data = NFCDetectRemoveCardData(removeCardType, detectRemove.timeout.toByte())
        val extras = Bundle().apply {
            putByte(TerminalLibExtras.PP_NFC_TYPE_REMOVE, data.detectRemoveCardType.value)
            putByte(TerminalLibExtras.PP_NFC_CID, data.cardId)
        }
        return requestNFCResult(OPERATION_NFC_DETECT_REMOVE_DIRECTLY, extras)
    }

    override fun apduCommand(apduData: ByteArray, timeOut: Int): PlugPagCmdExchangeResult {
        val extras = Bundle().apply {
            putByteArray(TerminalLibExtras.PP_PAUC_IN_DATA, apduData)
            putInt(TerminalLibExtras.PP_PUI_REC_LEN, timeOut)
        }
        return PlugPagCmdExchangeResult(
            request(OPERATION_NFC_APDU_COMMAND, extras, ::NFCCmdExchangeServiceConnection).cmd)
    }

    override fun beep(beepData: PlugPagBeepData): Int {
        val frequency = Frequency.getByIdOrNull(beepData.times.toByte())
            ?: throw PlugPagException(MESSAGE_ERROR_FREQUENCY)
        val beep = try {
            Beep(frequency, beepData.timeMs)
        } catch (e: TerminalLibException) {
            throw PlugPagException(e.message, e.errorCode)
        }
        val extras = Bundle().apply {
            putByte(TerminalLibExtras.PP_BEEP_FREQUENCY, beep.frequency.id)
            putInt(TerminalLibExtras.PP_BEEP_DURATION, beep.duration)
        }
        return request(OPERATION_BEEP, extras, ::BundleServiceConnection).getInt(TerminalLibExtras.RESULT)
    }

    override fun setLed(ledData: PlugPagLedData): Int {
        val extras = Bundle().apply { putInt(TerminalLibExtras.PP_LED_TYPE, ledData.colors) }
        return request(OPERATION_SET_LED, extras, ::BundleServiceConnection).getInt(TerminalLibExtras.RESULT)
    }

    private fun requestNFCResult(operation: String, extras: Bundle): Int =
        request(operation, extras, ::BundleServiceConnection).getInt(TerminalLibExtras.PP_NFC_RESULT)

    /**
     * Sends [operation] with [extras] to the payment service and waits for the answer that the
     * connection made by [connectionOf] reads. The request carries the operation under
     * [TerminalLibExtras.ACTION] and the app's name and version; the service's events during the
     * operation go to the event listener. An error answer, or none in time, throws
     * [PlugPagException].
     */
    @Throws(PlugPagException::class)
    internal fun <T> request(
        operation: String,
        extras: Bundle,
        connectionOf: (Message) -> SynchronousServiceConnection<T>
    ): T {
        extras.putString(TerminalLibExtras.ACTION, operation)
        extras.putString(TerminalLibExtras.APP_NAME, appIdentification.name)
        extras.putString(TerminalLibExtras.APP_VERSION, appIdentification.version)
        val message = Message.obtain().apply { data = extras }
        val connection = connectionOf(message)
        message.replyTo = connection.incoming
        connection.updateListener = { update ->
            eventListener?.onEvent(
                PlugPagEventData(update.getInt(TerminalLibExtras.ACTION),
                    update.getString(TerminalLibExtras.PP_ACTION_UPDATE))
            )
        }
        Logger.log("[PlugPag] Sending $operation")
        if (!context.bindService(createServiceIntent(), connection, Context.BIND_AUTO_CREATE)) {
            throw PlugPagException(MESSAGE_ERROR_BIND)
        }
        try {
            return connection.getResult(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: TerminalLibException) {
            throw PlugPagException(e.message, e.errorCode)
        } finally {
            context.unbindService(connection)
        }
    }

    private fun createServiceIntent() = Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE_NAME)

    private fun cardTypeBundle(cardType: Int, timeout: Int?) = Bundle().apply {
        putInt(TerminalLibExtras.PP_NFC_CARD_TYPE, cardType)
        timeout?.let { putInt(TerminalLibExtras.PP_NFC_TIME_OUT_READ, it) }
    }

    private fun PlugPagNearFieldCardData.toNFCData() = NFCData().also {
        it.typeCard = cardType
        it.timeOutReadInSeconds = timeOutRead
        it.startSlot = startSlot
        it.endSlot = endSlot
        it.slots = slots
    }

    private fun PlugPagSimpleNFCData.toNFCData() = NFCData().also {
        it.typeCard = slot
        it.startSlot = block
        it.endSlot = block
        it.slots[block][NFCData.NFC_DATA] = value
    }

    private fun NFCData.toBundle(slotsKey: String) = cardTypeBundle(typeCard, timeOutReadInSeconds).apply {
        putInt(TerminalLibExtras.PP_NFC_START_SLOT, startSlot)
        putInt(TerminalLibExtras.PP_NFC_END_SLOT, endSlot)
        putSerializable(slotsKey, slots)
    }

    private fun NFCResult.toPlugPagNFCResult() = PlugPagNFCResult(startSlot, endSlot, slots, result)

    private fun EM1KeyType.toNFCCardKeyType() = NFCCardKeyType.valueOf(name)

    companion object {
        const val SERVICE_PACKAGE_NAME = "br.com.obnelia.pagseguro.plugpagservice"
        const val SERVICE_ACTION = "br.com.obnelia.pagseguro.plugpagservice.wrapper.PLUG_PAG_SERVICE"
        private const val REQUEST_TIMEOUT_SECONDS = 120L
        private const val MESSAGE_ERROR_BIND = "The payment service could not be bound"
        private const val MESSAGE_ERROR_FREQUENCY = "Unknown beep frequency"
        private const val MESSAGE_ERROR_REMOVE_TYPE = "Unknown card removal type"
        private const val OPERATION_GET_USER_DATA = "GET_USER_DATA"
        private const val OPERATION_PRINT_FROM_FILE = "PRINT_FROM_FILE"
        private const val OPERATION_REBOOT = "REBOOT"
        private const val OPERATION_NFC_READ = "NFC_READ"
        private const val OPERATION_NFC_WRITE = "NFC_WRITE"
        private const val OPERATION_NFC_ABORT = "NFC_ABORT"
        private const val OPERATION_NFC_INFOS = "NFC_INFOS"
        private const val OPERATION_NFC_DETECT_CARD_DIRECTLY = "NFC_DETECT_CARD_DIRECTLY"
        private const val OPERATION_NFC_AUTH_DIRECTLY = "NFC_AUTH_DIRECTLY"
        private const val OPERATION_NFC_JUST_AUTH_DIRECTLY = "NFC_JUST_AUTH_DIRECTLY"
        private const val OPERATION_NFC_READ_DIRECTLY = "NFC_READ_DIRECTLY"
        private const val OPERATION_NFC_WRITE_DIRECTLY = "NFC_WRITE_DIRECTLY"
        private const val OPERATION_NFC_START_DIRECTLY = "NFC_START_DIRECTLY"
        private const val OPERATION_NFC_STOP_DIRECTLY = "NFC_STOP_DIRECTLY"
        private const val OPERATION_NFC_DETECT_REMOVE_DIRECTLY = "NFC_DETECT_REMOVE_DIRECTLY"
        private const val OPERATION_NFC_APDU_COMMAND = "NFC_APDU_COMMAND"
        private const val OPERATION_BEEP = "BEEP"
        private const val OPERATION_SET_LED = "SET_LED"
    }
}
