/*
 * NFC card details: result code, card type and cid bytes, optional extra bytes and serial number.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result

import java.io.Serializable

class PlugPagNFCInfosResult(
    val result: Int,
    val cardType: Byte,
    val cid: Byte,
    val other: ByteArray?,
    val serialNumber: Serializable?
)
