/*
 * Holds parameters for NFC authentication against a given card serial number; equality compares
 * both byte arrays by content, and the string form shows no field.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters

data class NFCAuthDirectly(
    val slotNumber: Byte,
    val password: ByteArray,
    val cardKeyType: NFCCardKeyType,
    val serialNumber: ByteArray
) {
    /**
     * Returns only the class name, so the password and serial bytes stay out of the string form.
     */
    override fun toString(): String = javaClass.simpleName

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NFCAuthDirectly

        if (slotNumber != other.slotNumber) return false
        if (!password.contentEquals(other.password)) return false
        if (cardKeyType != other.cardKeyType) return false
        if (!serialNumber.contentEquals(other.serialNumber)) return false

        return true
    }

    // Each step is truncated to a byte
    override fun hashCode(): Int {
        var result = slotNumber
        result = (31 * result + password.contentHashCode()).toByte()
        result = (31 * result + cardKeyType.name.hashCode()).toByte()
        result = (31 * result + serialNumber.contentHashCode()).toByte()
        // Widening keeps the byte's sign, so the result always lies in -128..127.
        return result.toInt()
    }
}
