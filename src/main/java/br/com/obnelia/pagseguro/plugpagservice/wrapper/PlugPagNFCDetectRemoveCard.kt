/*
 * Pairs a card removal check type with its timeout.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

data class PlugPagNFCDetectRemoveCard(
    val type: PlugPagNearFieldRemoveCardType,
    val timeout: Int
)
