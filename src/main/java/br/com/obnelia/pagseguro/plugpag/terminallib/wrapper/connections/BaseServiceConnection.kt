package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.Logger

/**
 * Esta classe serve como base para a implementação do [onServiceConnected] genérico do Wrapper.
 * Tudo o que é feito aqui é repetido em todas as operações no [onServiceConnected].
 */
abstract class BaseServiceConnection(val message: Message) : ServiceConnection {

    /**
     * Runs on the main looper, so every callback below runs on the main thread. The order is
     * always pre hook, handleMessage, post hook. A reply whose obj is not an Intent skips
     * onPreOperation and onPostOperation but still reaches handleMessage.
     */
    val incoming = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val intent = msg.obj as? Intent
            onPreHandleMessage(msg)
            if (intent?.action == ACTION_PRE_OPERATION) {
                onPreOperation(msg)
            }

            this@BaseServiceConnection.handleMessage(msg)

            onPostHandleMessage(msg)

            if (intent?.action == ACTION_POST_OPERATION) {
                onPostOperation(msg)
            }
        }
    })

    /**
     * Sends the stored message to the service, which answers through [incoming]. A null binder
     * sends nothing. DeadObjectException is only logged, and the send is not retried.
     */
    override fun onServiceConnected(
        name: ComponentName?,
        service: IBinder?
    ) {
        service?.let {
            try {
                val messenger = Messenger(it)
                // The same Message instance is sent on every connection callback.
                message.replyTo = incoming
                messenger.send(message)
            } catch (ex: DeadObjectException) {
                Logger.log(MESSAGE_ERROR_DEAD_OBJECT, ex)
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {}

    protected abstract fun handleMessage(message: Message)

    internal open fun onPreHandleMessage(message: Message) {}

    internal open fun onPostHandleMessage(message: Message) {}

    internal open fun onPreOperation(message: Message) {}

    internal open fun onPostOperation(message: Message) {}

    companion object {
        private const val MESSAGE_ERROR_DEAD_OBJECT = "DeadObjectException"
        const val ACTION_UPDATE = "br.com.obnelia.pagseguro.PLUG_PAG_UPDATE_ACTION"
        const val ACTION_PRE_OPERATION =
            "br.com.obnelia.pagseguro.PLUG_PAG_PRE_OPERATION_ACTION"
        const val ACTION_POST_OPERATION =
            "br.com.obnelia.pagseguro.PLUG_PAG_POST_OPERATION_ACTION"
        const val RESULT_OK = 0
        const val RESULT_NOT_OK = -1
    }
}
