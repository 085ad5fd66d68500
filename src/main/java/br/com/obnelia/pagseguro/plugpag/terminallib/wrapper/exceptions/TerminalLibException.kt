/*
 * Carries an error from the terminal service: a message and an optional code.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.exceptions

class TerminalLibException(
    message: String?,
    val errorCode: String? = null
) : Exception(message)
