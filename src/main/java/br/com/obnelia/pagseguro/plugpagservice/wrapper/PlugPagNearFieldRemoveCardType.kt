/*
 * Each type's value is its letter's character code as a byte, so HALT is 72.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

enum class PlugPagNearFieldRemoveCardType(val value: Byte) {
    HALT('H'.code.toByte()),
    REMOVE('R'.code.toByte()),
    EMV('E'.code.toByte())
}
