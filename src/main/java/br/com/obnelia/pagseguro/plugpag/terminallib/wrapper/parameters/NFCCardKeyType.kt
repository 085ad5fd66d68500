/*
 * The two key types for NFC authentication; PlugPag maps other enums onto them by name.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters

enum class NFCCardKeyType {
    TYPE_A,
    TYPE_B
}
