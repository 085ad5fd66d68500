package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * Operations and modes whose support the service's software can be asked about.
 */
enum class PlugPagCommand {
    OPERATION_ACTIVATE,
    OPERATION_MODE_REMOTECFG
}

/**
 * The code the service knows the command by.
 */
fun PlugPagCommand.value(): Int = when (this) {
    PlugPagCommand.OPERATION_ACTIVATE -> 1
    PlugPagCommand.OPERATION_MODE_REMOTECFG -> 2
}
