/*
 * Wraps the bytes of a command exchange, which may be null.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result

class PlugPagCmdExchangeResult(val cmd: ByteArray?)
