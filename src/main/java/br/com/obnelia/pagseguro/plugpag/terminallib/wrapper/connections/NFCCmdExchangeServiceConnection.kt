/*
 * Delivers the bytes the terminal service returns for an NFC command exchange as an
 * NFCCmdExchangeResult. It follows the same path as the other synchronous connections: act on the
 * post-operation Intent, check for an error, then call setResult. The class is open, so a subclass
 * can override handleMessage.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections

import android.content.Intent
import android.os.Bundle
import android.os.Message

import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.Logger
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results.NFCCmdExchangeResult

/**
 * Essa classe recebe a resposta do serviço para a troca de comandos NFC.
 */
open class NFCCmdExchangeServiceConnection(message: Message) :
    SynchronousServiceConnection<NFCCmdExchangeResult>(message) {

    override fun handleMessage(message: Message) {
        val intent = message.obj as? Intent

        if (intent != null && intent.action == ACTION_POST_OPERATION) {
            Logger.log("[NFCCmdExchangeServiceConnection] Decrementing latch")
            // An absent extras Bundle becomes an empty one. A reply without data therefore reaches
            // setResult with a null byte array, unless hasError reports an error.
            val extras = intent.extras ?: run {
                Logger.log("NFCCmdExchangeServiceConnection - [Error] empty intent")
                Bundle()
            }
            if (hasError(extras)) {
                handleException(extras)
                return
            }
            setResult(getNFCCmdExchangeResultFromBundle(extras))
        }
    }

    private fun getNFCCmdExchangeResultFromBundle(bundle: Bundle) =
        NFCCmdExchangeResult(bundle.getByteArray(TerminalLibExtras.PP_CMD_EXCHANGE_BYTE_ARRAY))
}
