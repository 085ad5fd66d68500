package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Whether the card was issued in the country, abroad, or the service did not say (code 0 or an
 * unknown code).
 */
enum class CardIssuerNationality(val code: Int) {
    UNAVAILABLE(0),
    NATIONAL(1),
    INTERNATIONAL(2)
}
