/*
 * Lists known terminal models, each pairing the Build.MODEL string used for matching with a
 * separate identifier. A930 and A930C share one model string, so entry order decides which one a
 * lookup finds.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.device

enum class SmartModel(
    val model: String,
    val pagBankModel: String,
) {
    A930(model = "A930", pagBankModel = "PAX_A930_BGW"),
    A930C(model = "A930", pagBankModel = "PAX_A930_BGWC"),
    A50(model = "A50", pagBankModel = "PAX_A50_BGWC"),
    SK800(model = "SK800", pagBankModel = "PAX_SK800"),
    P2_B(model = "P2-B", pagBankModel = "SUNMI_P2_BGWC"),
    P2_A11(model = "P2-A11", pagBankModel = "SUNMI_P2A11_BGWC"),
    GPOS780(model = "GPOS780", pagBankModel = "ALVONIA_GPOS780_BGWC"),
    GPOS760(model = "GPOS760", pagBankModel = "ALVONIA_GPOS760_BGWC"),
    UNKNOWN(model = "UNKNOWN", pagBankModel = "UNKNOWN")
}
