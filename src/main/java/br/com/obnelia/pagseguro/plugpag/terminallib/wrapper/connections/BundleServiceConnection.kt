package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections

import android.content.Intent
import android.os.Bundle
import android.os.Message

/**
 * Conexão das operações que não têm uma conexão própria: o resultado são os extras da resposta.
 */
class BundleServiceConnection(message: Message) : SynchronousServiceConnection<Bundle>(message) {

    override fun handleMessage(message: Message) {
        val intent = message.obj as? Intent

        if (intent != null && intent.action == ACTION_POST_OPERATION) {
            val extras = intent.extras ?: Bundle()
            if (hasError(extras)) {
                handleException(extras)
                return
            }
            setResult(extras)
        }
    }
}
