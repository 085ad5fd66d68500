package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The code that activates (or deactivates) the terminal.
 */
data class PlugPagActivationData(val activationCode: String)
