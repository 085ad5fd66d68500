/*
 * Immutable metric event that pairs an event type and a table name with string attributes.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.metric

data class WrapperMetric(val eventType: String, val eventTableName: String, val attributes: Map<String, String>)
