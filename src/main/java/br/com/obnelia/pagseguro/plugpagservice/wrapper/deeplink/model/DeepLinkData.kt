/*
 * Holds a deep link's name and target package, with an optional URI.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.deeplink.model

data class DeepLinkData(
    val name: String,
    val uri: String = "",
    val packageName: String
)
