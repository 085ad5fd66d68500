package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper

/**
 * Esta classe centraliza as rotinas de log do wrapper.
 */
internal object Logger {

    /**
     * Default tag for both overloads when the caller gives none.
     */
    private const val TAG = "[Wrapper]"

    fun log(
        message: String?,
        tag: String = TAG
    ) {
    }

    fun log(
        message: String?,
        throwable: Throwable,
        tag: String = TAG
    ) {
    }
}
