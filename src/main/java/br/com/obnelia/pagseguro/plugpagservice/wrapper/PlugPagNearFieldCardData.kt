package br.com.obnelia.pagseguro.plugpagservice.wrapper

import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCData

/**
 * The card type, read timeout, slot range and slots (password and data of each) of an NFC read or
 * write. The defaults are those of [NFCData].
 */
class PlugPagNearFieldCardData {
    var cardType = NFCData.ONLY_M
    var timeOutRead = 10
    var startSlot = 1
    var endSlot = 63
    var slots = NFCData().slots
}
