/*
 * The account holder's registration data as the user data request returns it; any field may be
 * null.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results

data class UserDataResult(
    val city: String?,
    val address: String?,
    val cnpjCpf: String?,
    val complement: String?,
    val companyName: String?,
    val fantasyNickname: String?,
    val federationUnit: String?,
    val email: String?
)
