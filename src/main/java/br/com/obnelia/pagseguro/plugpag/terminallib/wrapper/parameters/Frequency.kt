/*
 * Lists seven frequency levels, each with a byte id from 0x00 to 0x06, and offers a reverse lookup
 * from id.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters

enum class Frequency(val id: Byte) {
    FREQUENCY_LEVEL_0(id = 0x00),
    FREQUENCY_LEVEL_1(id = 0x01),
    FREQUENCY_LEVEL_2(id = 0x02),
    FREQUENCY_LEVEL_3(id = 0x03),
    FREQUENCY_LEVEL_4(id = 0x04),
    FREQUENCY_LEVEL_5(id = 0x05),
    FREQUENCY_LEVEL_6(id = 0x06);

    companion object {
        fun getByIdOrNull(id: Byte): Frequency? {
            // Scans the values in order, so any id outside 0x00..0x06 yields null.
            return values().firstOrNull {
                it.id == id
            }
        }
    }
}
