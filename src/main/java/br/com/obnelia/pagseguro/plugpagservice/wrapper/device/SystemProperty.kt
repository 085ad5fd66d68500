package br.com.obnelia.pagseguro.plugpagservice.wrapper.device

/**
 * The system properties that name the device's serial number and camera count. Each read goes to
 * android.os.SystemProperties; a missing value reads "unknown".
 */
internal object SystemProperty {

    val propertySerialNo: String get() = get("ro.serialno")
    val propertySN: String get() = get("persist.sys.SN")
    val propertyDeviceSN: String get() = get("persist.sys.device.sn")
    val propertyExSerialNo: String get() = get("persist.sys.exserialno")
    val propertyRilSerialNumber: String get() = get("ril.serialnumber")
    val propertyGsmSn1: String get() = get("gsm.sn1")
    val propertySysSerialNumber: String get() = get("sys.serialnumber")
    val propertyCameraNumber: String get() = get("ro.camera.number")

    private fun get(key: String, defaultValue: String = "unknown"): String =
        runCatching {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("get", String::class.java, String::class.java)
            method.invoke(clazz, key, defaultValue) as? String ?: defaultValue
        }.getOrDefault(defaultValue)
}
