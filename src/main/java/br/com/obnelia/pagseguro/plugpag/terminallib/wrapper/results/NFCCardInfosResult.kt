/*
 * What the service reports about a detected NFC card, with a result code.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results

import java.io.Serializable

class NFCCardInfosResult(
    val result: Int,
    val cardType: Byte,
    val cid: Byte,
    val other: ByteArray?,
    val serialNumber: Serializable?
)
