/*
 * Reads the NFC card information reply from the terminal service into an NFCCardInfosResult for
 * the waiting synchronous caller, or passes an error reply to handleException. Only Messages that
 * carry a post-operation Intent are acted on.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections

import android.content.Intent
import android.os.Bundle
import android.os.Message

import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.Logger
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results.NFCCardInfosResult

/**
 * Essa classe recebe a resposta do serviço com as informações do cartão NFC.
 */
class NFCCardInfosServiceConnection(message: Message) :
    SynchronousServiceConnection<NFCCardInfosResult>(message) {

    override fun handleMessage(message: Message) {
        // Safe cast: a Message whose obj is not an Intent is ignored rather than throwing.
        val intent = message.obj as? Intent

        if (intent != null && intent.action == ACTION_POST_OPERATION) {
            Logger.log("[NFCInfosServiceConnection] Decrementing latch")
            val extras = intent.extras ?: run {
                Logger.log("NFCInfosServiceConnection - [Error] empty intent")
                Bundle()
            }
            if (hasError(extras)) {
                handleException(extras)
                return
            }
            setResult(getNFCCardInfoResultFromBundle(extras))
        }
    }

    private fun getNFCCardInfoResultFromBundle(bundle: Bundle) =
        with(bundle) {
            // For missing keys getInt and getByte give 0, while getByteArray and getSerializable
            // give null. The serial number is passed on as a Serializable, with no cast.
            NFCCardInfosResult(
                getInt(TerminalLibExtras.PP_NFC_RESULT),
                getByte(TerminalLibExtras.PP_NFC_CARD_TYPE),
                getByte(TerminalLibExtras.PP_NFC_CID),
                getByteArray(TerminalLibExtras.PP_NFC_OTHER),
                getSerializable(TerminalLibExtras.PP_NFC_SERIAL_NUMBER)
            )
        }
}
