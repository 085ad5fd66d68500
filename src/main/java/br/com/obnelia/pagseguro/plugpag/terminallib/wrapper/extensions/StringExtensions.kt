package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.extensions

/**
 * Keeps at most [maxLength] characters; null stays null.
 */
internal fun String?.truncate(maxLength: Int): String? = this?.take(maxLength)
