/*
 * Slot range, per-slot text data and result code of an NFC operation.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results

class NFCResult(
    val startSlot: Int,
    val endSlot: Int,
    val slots: Array<HashMap<String, String>>,
    val result: Int
)
