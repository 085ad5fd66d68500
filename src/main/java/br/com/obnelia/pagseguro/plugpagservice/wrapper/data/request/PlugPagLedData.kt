package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request

/**
 * @param colors a bit mask of the LEDs to light
 */
class PlugPagLedData(val colors: Int)
