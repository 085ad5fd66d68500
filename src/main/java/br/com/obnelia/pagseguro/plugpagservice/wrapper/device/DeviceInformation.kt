/*
 * Exposes lazily cached device facts. The serial number comes from the same fallback chain as
 * Device, but through SystemProperty getters. The model names come from the matched SmartModel,
 * and currentSmartModel keeps the first smartModel result for the process.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.device

import android.os.Build

object DeviceInformation {

    val model: String by lazy { currentSmartModel.model }
    val pagBankModel: String by lazy { currentSmartModel.pagBankModel }

    // Tries each source in turn until one yields a usable serial number.
    val serialNumber: String by lazy {
        getSerialNumberByConstant().or(SystemProperty::propertySerialNo).or(SystemProperty::propertySN)
            .or(SystemProperty::propertyDeviceSN).or(
                SystemProperty::propertyExSerialNo
            )
            .or(SystemProperty::propertyRilSerialNumber).or(SystemProperty::propertyGsmSn1)
            .or(SystemProperty::propertySysSerialNumber)
    }

    internal fun String?.or(block: () -> String): String {
        if (isNullOrBlank() || this == "unknown") {
            return block()
        }
        return this
    }

    @Suppress("DEPRECATION")
    internal fun getSerialNumberByConstant(): String? = Build.SERIAL

    internal val currentSmartModel: SmartModel by lazy {
        smartModel
    }

    /**
     * Build.MODEL is matched against the enum. A930 and A930C share "A930", so find returns A930
     * and the camera check picks the variant. No match gives null, which becomes UNKNOWN.
     */
    internal val smartModel: SmartModel
        get() =
            SmartModel.entries.find { it.model == Build.MODEL }.let {
                if (it == SmartModel.A930 || it == SmartModel.A930C) {
                    if (hasCamera()) SmartModel.A930C else SmartModel.A930
                } else {
                    it
                }
            } ?: SmartModel.UNKNOWN

    private fun hasCamera(): Boolean =
        SystemProperty.propertyCameraNumber == "02" || Build.MODEL == SmartModel.SK800.model
}
