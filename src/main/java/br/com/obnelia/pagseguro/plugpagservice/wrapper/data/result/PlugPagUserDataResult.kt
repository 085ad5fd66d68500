/*
 * The user's registration details; every field is a nullable String, so any of them may be absent
 * from the answer.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result

data class PlugPagUserDataResult(
    val city: String?,
    val address: String?,
    val cnpjCpf: String?,
    val complement: String?,
    val companyName: String?,
    val nickName: String?,
    val federationUnit: String?,
    val email: String?
)
