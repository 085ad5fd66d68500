package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters

/**
 * Contains the data used to detect card removal.
 *
 * @param detectRemoveCardType: The card detection and removal method, see enum [NFCRemoveCardType]
 * @param cardId: The number of the NFC type card
 */
data class NFCDetectRemoveCardData(
    val detectRemoveCardType: NFCRemoveCardType,
    val cardId: Byte
)
