package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections

import android.content.Intent
import android.os.Bundle
import android.os.Message

/**
 * Conexão das operações cuja resposta de erro também é um resultado (um pagamento recusado, um
 * estorno desconhecido): o resultado são os extras da resposta, com erro ou sem.
 */
class AnswerServiceConnection(message: Message) : SynchronousServiceConnection<Bundle>(message) {

    override fun handleMessage(message: Message) {
        val intent = message.obj as? Intent

        if (intent != null && intent.action == ACTION_POST_OPERATION) {
            setResult(intent.extras ?: Bundle())
        }
    }
}
