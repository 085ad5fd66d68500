package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * A file to print, with optional align mode and brightness (0 leaves the service's own).
 */
data class PlugPagPrinterData(
    val path: String,
    val alignMode: Int = 0,
    val brightness: Int = 0
)
