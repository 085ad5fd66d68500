/*
 * Holds the bytes that an NFC command exchange returns, which may be null.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results

class NFCCmdExchangeResult(val cmd: ByteArray?)
