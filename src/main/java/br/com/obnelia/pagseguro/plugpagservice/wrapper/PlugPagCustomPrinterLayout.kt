package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The layout of the popup that asks whether to print the receipt: a title, colours given as
 * strings, and how long the popup stays up, in seconds.
 */
data class PlugPagCustomPrinterLayout(
    val title: String,
    val titleColor: String,
    val printButtonColor: String,
    val skipButtonColor: String,
    val backgroundColor: String,
    val printButtonBackground: String,
    val skipButtonBackground: String,
    val smsButtonColor: String,
    val timeout: Int
)
