/*
 * Pairs each deep link constant with its display name string.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.deeplink.enums

enum class DeepLink(
    val deeplinkName: String
) {
    SELL("Vender")
}
