/*
 * Pairs a frequency level with a duration and rejects non-positive durations at construction.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters

import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.exceptions.TerminalLibException

data class Beep(
    val frequency: Frequency,
    val duration: Int
) {
    init {
        // For example, a duration of 0 throws.
        if (duration <= 0) {
            throw TerminalLibException(message = "Duration must be greater than 0")
        }
    }
}
