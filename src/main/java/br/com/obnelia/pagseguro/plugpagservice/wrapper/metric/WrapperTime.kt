/*
 * Measures elapsed milliseconds: call startTime() first, then read interval.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.metric

import java.util.Date

class WrapperTime {
    var startTime = 0L

    fun startTime() {
        startTime = Date().time
    }

    /**
     * Computed again on every read; if startTime is still 0, it returns the whole epoch time in
     * milliseconds.
     */
    val interval get() = Date().time - startTime
}
