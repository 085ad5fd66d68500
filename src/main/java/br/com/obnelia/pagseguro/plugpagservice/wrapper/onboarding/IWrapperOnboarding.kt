/*
 * One entry point, startOnBoarding, with no arguments and no result.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.onboarding

interface IWrapperOnboarding {
    fun startOnBoarding()
}
