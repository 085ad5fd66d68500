package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections

import android.content.Intent
import android.os.Bundle
import android.os.Message
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.Logger
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.exceptions.TerminalLibException

/**
 * Base das conexões que esperam a resposta do serviço: a subclasse lê a resposta e chama
 * [setResult] ou [handleException], e quem enviou a mensagem espera em [getResult].
 */
abstract class SynchronousServiceConnection<T>(message: Message) : BaseServiceConnection(message) {

    private val latch = CountDownLatch(1)

    @Volatile
    private var result: T? = null

    @Volatile
    private var error: TerminalLibException? = null

    /**
     * Receives the extras of each update the service sends while the operation runs.
     */
    var updateListener: ((Bundle) -> Unit)? = null

    override fun onPreHandleMessage(message: Message) {
        val intent = message.obj as? Intent
        if (intent?.action == ACTION_UPDATE) {
            updateListener?.invoke(intent.extras ?: Bundle())
        }
    }

    protected fun setResult(result: T) {
        this.result = result
        latch.countDown()
    }

    protected fun hasError(extras: Bundle): Boolean =
        extras.getInt(TerminalLibExtras.RESULT, RESULT_OK) != RESULT_OK

    protected fun handleException(extras: Bundle) {
        Logger.log("[SynchronousServiceConnection] - [Error] ${extras.getString(TerminalLibExtras.PP_MESSAGE)}")
        error = TerminalLibException(
            extras.getString(TerminalLibExtras.PP_MESSAGE),
            extras.getString(TerminalLibExtras.PP_ERROR_CODE)
        )
        latch.countDown()
    }

    /**
     * Ends the wait with [message] as the error, when the caller gives up the answer.
     */
    fun cancel(message: String) {
        error = TerminalLibException(message)
        latch.countDown()
    }

    /**
     * Waits for the answer; throws the service's error, or a [TerminalLibException] when none
     * came in time.
     */
    @Throws(TerminalLibException::class)
    fun getResult(timeout: Long, unit: TimeUnit): T {
        if (!latch.await(timeout, unit)) {
            throw TerminalLibException(MESSAGE_ERROR_TIMEOUT)
        }
        error?.let { throw it }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    companion object {
        private const val MESSAGE_ERROR_TIMEOUT = "No answer from the service"
    }
}
