package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request

/**
 * @param times the frequency level, 0 to 6
 * @param timeMs the duration in milliseconds
 */
class PlugPagBeepData(
    val times: Int,
    val timeMs: Int
)
