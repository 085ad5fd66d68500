/*
 * Holds NFC authentication parameters; equality and hashing compare the password by content, and
 * the string form shows no field.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters

data class NFCAuth(
    val type: Int,
    val slotNumber: Byte,
    val password: ByteArray,
    val cardKeyType: NFCCardKeyType = NFCCardKeyType.TYPE_A
) {
    /**
     * Returns only the class name, which keeps the password bytes out of the string form.
     */
    override fun toString(): String = javaClass.simpleName

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NFCAuth

        if (type != other.type) return false
        if (slotNumber != other.slotNumber) return false
        if (!password.contentEquals(other.password)) return false
        if (cardKeyType != other.cardKeyType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + slotNumber
        result = 31 * result + password.contentHashCode()
        // Hashing the enum name keeps the hash stable across runs, unlike the enum's identity
        // hash.
        result = 31 * result + cardKeyType.name.hashCode()
        return result
    }
}
