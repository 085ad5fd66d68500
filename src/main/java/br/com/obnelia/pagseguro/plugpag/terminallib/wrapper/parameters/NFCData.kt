package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters

import java.io.Serializable

open class NFCData : Serializable {
    
    /**
     * Card type mask: ISO14443_AB (0), EMV_AB (1),
     * ONLY_A (2), ONLY_B (3) or ONLY_M (4).
     *
     * Default: ONLY_M
     */
    var typeCard = ONLY_M

    /**
     * Timeout in seconds to inactivity on reader.
     *
     * Default: 10 seconds.
     */
    var timeOutReadInSeconds = READ_TIMEOUT_IN_SECONDS

    /**
     * Initial slot to open
     *
     * Default: 1
     */
    var startSlot = 1

    /**
     * End slot to open
     *
     * Default: 63
     */
    var endSlot = END_SLOT

    /**
     * The slots array
     *
     * Default:
     * [
     *     slotIndex = 0
     *     [
     *         "pwd" = [0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte()]
     *         "data" = 16 zero bytes
     *     ]
     *     ...
     * ]
     */
    var slots = Array(SLOT_ARRAY_SIZE) {
        // The lambda runs once per index, so each of the 64 slots gets its own map and arrays.
        // Editing one slot never changes another.
        hashMapOf(
            NFC_PWD to byteArrayOf(-1, -1, -1, -1, -1, -1),
            NFC_DATA to ByteArray(16)
        )
    }

    companion object {
        /**
         * A fixed value keeps serialized instances readable after compatible class changes.
         */
        private const val serialVersionUID = 1L
        const val NFC_PWD = "pwd"
        const val NFC_DATA = "data"
        const val ISO14443_AB = 0x00
        const val EMV_AB = 0x01
        const val ONLY_A = 0x02
        const val ONLY_B = 0x03
        const val ONLY_M = 0x04
        private const val READ_TIMEOUT_IN_SECONDS = 10
        private const val END_SLOT = 63
        private const val SLOT_ARRAY_SIZE = 64
    }
}
