/*
 * Exception carrying a message and an optional error code; both are null unless given.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.exception

class PlugPagException(
    message: String? = null,
    val errorCode: String? = null
) : Exception(message)
