package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request

/**
 * @param slot the card type (see NFCData's type constants)
 * @param block the block to authenticate
 */
class PlugPagNFCAuth(
    val slot: Int,
    val block: Int,
    val password: ByteArray,
    val keyType: EM1KeyType
)
