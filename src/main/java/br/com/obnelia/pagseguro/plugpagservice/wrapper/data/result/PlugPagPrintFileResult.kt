/*
 * Print outcome: result code, optional message and error code, and a step count.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result

class PlugPagPrintFileResult(
    val result: Int,
    val message: String?,
    val errorCode: String?,
    val steps: Int
)
