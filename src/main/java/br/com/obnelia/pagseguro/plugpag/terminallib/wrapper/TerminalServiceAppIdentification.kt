package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.extensions.truncate

/**
 * Esta classe encapsula as informações de identificação do aplicativo.
 * Name pode ter até 25 caracteres e versão pode ter até 10.
 * Truncamos a String caso ela seja maior que o limite.
 **/
internal class TerminalServiceAppIdentification(context: Context) {

    /**
     * Read once at construction and cut to NAME_LENGTH, so a later label change is not seen.
     */
    val name = getPackageManager(context).getApplicationLabel(getApplicationInfo(context))
        .toString().truncate(NAME_LENGTH)

    val version = getPackageInfo(context).versionName.truncate(VERSION_LENGTH)

    var wrapperVersion = "1.4.4.4643"

    fun getPackageManager(context: Context): PackageManager = context.packageManager

    fun getApplicationInfo(context: Context): ApplicationInfo = context.applicationInfo

    /**
     * Flags 0 ask only for the basic PackageInfo, which already carries versionName.
     */
    fun getPackageInfo(context: Context): PackageInfo = getPackageManager(context)
        .getPackageInfo(context.packageName, 0)

    /**
     * Limits taken from the class doc: 25 for the name, 10 for the version.
     */
    companion object {
        const val NAME_LENGTH = 25
        const val VERSION_LENGTH = 10
    }
}
