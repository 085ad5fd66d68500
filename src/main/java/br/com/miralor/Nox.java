/*
 * Reports a fixed version string through the static versao method.
 */
package br.com.miralor;

public class Nox {
    private static final String TAG = Nox.class.getName();

    public static String versao() {
        return "1.10";
    }
}
