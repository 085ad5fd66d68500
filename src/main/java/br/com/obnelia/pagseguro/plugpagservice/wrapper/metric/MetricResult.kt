/*
 * Mutable result record: text, error code and message default to empty, and resultInitialized
 * defaults to true.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.metric

data class MetricResult(var result: String = "", var errorCode: String = "", var errorMessage: String = "", var resultInitialized: Boolean = true)
