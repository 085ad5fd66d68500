/*
 * Converts the terminal service's NFC read reply into an NFCResult holding the slot range, the
 * slot data and a result code, and hands it to the waiting synchronous caller. An error reply goes
 * to handleException instead, and Messages that are not post-operation Intents are ignored.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections

import android.content.Intent
import android.os.Bundle
import android.os.Message

import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.Logger
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_NFC_END_SLOT
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_NFC_RESULT
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_NFC_SLOTS
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_NFC_START_SLOT
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results.NFCResult

/**
 * Essa classe recebe a resposta do serviço com os dados NFC lidos.
 */
open class NFCServiceConnection(message: Message) :
    SynchronousServiceConnection<NFCResult>(message) {

    override fun handleMessage(message: Message) {
        val intent = message.obj as? Intent

        if (intent != null && intent.action == ACTION_POST_OPERATION) {
            Logger.log("[NFCServiceConnection] Decrementing latch")
            val extras = intent.extras ?: run {
                Logger.log("NFCServiceConnection - [Error] empty intent")
                Bundle()
            }
            if (hasError(extras)) {
                handleException(extras)
                return
            }
            setResult(getNFCResultFromBundle(extras))
        }
    }

    /**
     * The cast checks only that the value is an array of HashMap, not the String types of its keys
     * and values, so the unchecked warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getNFCResultFromBundle(bundle: Bundle) =
        with(bundle) {
            // A missing or differently typed slot value becomes an empty array, not null. For
            // example, a reply with start slot 4, end slot 7 and no PP_NFC_SLOTS entry yields
            // NFCResult(4, 7, empty array, result code).
            NFCResult(
                getInt(PP_NFC_START_SLOT),
                getInt(PP_NFC_END_SLOT),
                (getSerializable(PP_NFC_SLOTS) as? Array<HashMap<String, String>>) ?: emptyArray(),
                getInt(PP_NFC_RESULT)
            )
        }
}
