package br.com.obnelia.pagseguro.plugpagservice.wrapper

/**
 * The calling app's name and version, as handed to the onboarding activity.
 */
data class PlugPagAppIdentification(
    val name: String,
    val version: String
)
