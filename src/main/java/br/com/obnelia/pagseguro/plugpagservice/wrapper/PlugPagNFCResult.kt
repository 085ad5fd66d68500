/*
 * NFC outcome: slot range, one string map per slot, result code.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

class PlugPagNFCResult(
    val startSlot: Int,
    val endSlot: Int,
    val slots: Array<HashMap<String, String>>,
    val result: Int
)
