package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * An event the payment service sends while an operation runs.
 */
data class PlugPagEventData(
    val eventCode: Int,
    val customMessage: String?
)
