package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Esta classe centraliza as rotinas de log do wrapper.
 */
internal object Logger {

    private const val TAG = "[PlugPagWrapper]"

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
