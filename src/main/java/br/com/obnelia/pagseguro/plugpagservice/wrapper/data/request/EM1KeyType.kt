/*
 * Chooses key A or key B when authenticating an NFC block.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request

enum class EM1KeyType {
    TYPE_A,
    TYPE_B
}
