/*
 * Turns the terminal service's user profile reply into a UserDataResult for the waiting
 * SynchronousServiceConnection. The base class's incoming Messenger passes each reply Message to
 * handleMessage, which acts only on the post-operation Intent. An error reply goes to
 * handleException; any other reply becomes a result built from its extras.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections

import android.content.Intent
import android.os.Bundle
import android.os.Message

import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.Logger
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_USER_PROFILE_DATA_ADDRESS
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_USER_PROFILE_DATA_CITY
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_USER_PROFILE_DATA_CNPJ_CPF
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_USER_PROFILE_DATA_COMPANY_NAME
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_USER_PROFILE_DATA_COMPLEMENT
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_USER_PROFILE_DATA_EMAIL
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_USER_PROFILE_DATA_FANTASY_NICKNAME
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras.PP_USER_PROFILE_DATA_FEDERATION_UNIT
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results.UserDataResult

/**
 * Essa classe recebe a resposta do serviço com os dados do usuário.
 */
class GetUserDataServiceConnection(message: Message) :
    SynchronousServiceConnection<UserDataResult>(message) {

    override fun handleMessage(message: Message) {
        // Hard cast: a Message whose obj is null or not an Intent throws here instead of being
        // skipped, unlike the safe cast in the NFC connections.
        val intent = message.obj as Intent

        if (intent.action == ACTION_POST_OPERATION) {
            Logger.log("[GetUserDataServiceConnection] Decrementing latch")
            // A reply with no extras is read as an empty Bundle, so it still reaches hasError and,
            // if no error is found, yields a result whose fields are all null.
            val extras = intent.extras ?: run {
                Logger.log("[GetUserDataServiceConnection] - [Error] empty intent")
                Bundle()
            }
            // The error check comes first so an error reply never produces a UserDataResult, and
            // the return keeps setResult from running after handleException.
            if (hasError(extras)) {
                handleException(extras)
                return
            }
            setResult(getUserDataFromBundle(extras))
        }
    }

    /**
     * Fields are passed to UserDataResult by position in this order; getString gives null for any
     * key the reply lacks.
     */
    private fun getUserDataFromBundle(bundle: Bundle) =
        with(bundle) {
            UserDataResult(
                getString(PP_USER_PROFILE_DATA_CITY),
                getString(PP_USER_PROFILE_DATA_ADDRESS),
                getString(PP_USER_PROFILE_DATA_CNPJ_CPF),
                getString(PP_USER_PROFILE_DATA_COMPLEMENT),
                getString(PP_USER_PROFILE_DATA_COMPANY_NAME),
                getString(PP_USER_PROFILE_DATA_FANTASY_NICKNAME),
                getString(PP_USER_PROFILE_DATA_FEDERATION_UNIT),
                getString(PP_USER_PROFILE_DATA_EMAIL)
            )
        }
}
