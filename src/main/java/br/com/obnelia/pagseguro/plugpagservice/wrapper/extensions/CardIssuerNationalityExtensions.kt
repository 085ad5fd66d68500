/*
 * Maps a nationality code to its CardIssuerNationality entry; a null or unmatched code gives
 * UNAVAILABLE.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions

import br.com.obnelia.pagseguro.plugpagservice.wrapper.CardIssuerNationality

fun Int?.toCardIssuerNationality(): CardIssuerNationality =
    CardIssuerNationality.entries.firstOrNull { it.code == this } ?: CardIssuerNationality.UNAVAILABLE
