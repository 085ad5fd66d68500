package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request

/**
 * @param slot the card type (see NFCData's type constants)
 * @param block the block to read or write
 * @param value the bytes to write
 */
class PlugPagSimpleNFCData(
    val slot: Int,
    val block: Int,
    val value: ByteArray
)
