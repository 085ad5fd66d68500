/*
 * Finds the device serial number by trying the deprecated build constant, then several system
 * properties, then the privileged platform call. The first usable value is cached lazily on first
 * access. Every property getter reads android.os.SystemProperties through getSystemPropertyOS, so
 * a failure gives "unknown" instead of throwing.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

class Device(private val context: Context) {

    // Tries each source in turn until one yields a usable serial number.
    val serialNumber: String by lazy {
        getSerialNumberByConstant().or(::getPropertySerialNo).or(::getPropertySN).or(
            ::getPropertyDeviceSN
        ).or(
            ::getPropertyExSerialNo
        )
            .or(::getPropertyRilSerialNumber).or(::getPropertyGsmSn1)
            .or(::getPropertySysSerialNumber).or(::getSerialByProtectedFunction)
    }

    val model: String
        get() = Build.MODEL

    /**
     * Null, blank and the literal "unknown" count as missing, and only then is the next source
     * called, so later sources run only when earlier ones fail. For example, a Build.SERIAL of
     * "unknown" moves on to ro.serialno.
     */
    private fun String?.or(block: () -> String): String {
        if (isNullOrBlank() || this == "unknown") {
            return block()
        }
        return this
    }

    @Suppress("DEPRECATION")
    private fun getSerialNumberByConstant(): String? = Build.SERIAL

    /**
     * This needs API 26+ and the privileged phone-state permission. Any exception becomes
     * "unknown", and as the last step of the chain that value is returned unchanged.
     */
    internal fun getSerialByProtectedFunction(): String =
        runCatching {
            if (isAtLeastAndroidOreo()) {
                if (hasReadPrivilegedPhoneStatePermission(context)) Build.getSerial() else "unknown"
            } else {
                "unknown"
            }
        }.getOrDefault("unknown")

    private fun isAtLeastAndroidOreo(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    internal fun getPropertySerialNo(): String = getSystemPropertyOS("ro.serialno")

    internal fun getPropertySN(): String = getSystemPropertyOS("persist.sys.SN")

    internal fun getPropertyDeviceSN(): String =
        getSystemPropertyOS("persist.sys.device.sn")

    internal fun getPropertyExSerialNo(): String =
        getSystemPropertyOS("persist.sys.exserialno")

    internal fun getPropertyRilSerialNumber(): String =
        getSystemPropertyOS("ril.serialnumber")

    internal fun getPropertyGsmSn1(): String = getSystemPropertyOS("gsm.sn1")

    internal fun getPropertySysSerialNumber(): String =
        getSystemPropertyOS("sys.serialnumber")

    private fun hasReadPrivilegedPhoneStatePermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            "android.permission.READ_PRIVILEGED_PHONE_STATE"
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The platform get returns defaultValue for unset keys, and a null or non-string result or any
     * reflection error also maps to defaultValue.
     */
    private fun getSystemPropertyOS(key: String, defaultValue: String = "unknown"): String {
        return runCatching {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("get", String::class.java, String::class.java)
            method.invoke(clazz, key, defaultValue) as? String ?: defaultValue
        }.getOrDefault(defaultValue)
    }
}
