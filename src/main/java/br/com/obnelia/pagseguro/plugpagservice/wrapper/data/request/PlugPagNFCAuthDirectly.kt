/*
 * Like PlugPagNFCAuth, but it names the card by id and takes the block as a Byte.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request

class PlugPagNFCAuthDirectly(
    val block: Byte,
    val password: ByteArray,
    val keyType: EM1KeyType,
    val cardId: ByteArray
)
