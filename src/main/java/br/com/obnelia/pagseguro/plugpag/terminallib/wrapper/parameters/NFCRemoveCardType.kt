/*
 * Maps card-removal detection methods to one-byte codes taken from the letters H, R and E.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters

enum class NFCRemoveCardType(val value: Byte) {
    HALT('H'.code.toByte()),
    REMOVE('R'.code.toByte()),
    EMV('E'.code.toByte());

    companion object {
        fun getByValueOrNull(value: Byte): NFCRemoveCardType? {
            // Any code other than these three yields null.
            return values().firstOrNull {
                it.value == value
            }
        }
    }
}
