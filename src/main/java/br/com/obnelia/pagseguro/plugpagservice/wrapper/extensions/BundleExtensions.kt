package br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions

import android.os.Bundle
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult

/**
 * Reads a transaction under the PP_* keys, from a print broadcast (PlugPagPrintActionReceiver) or
 * from the service's answer. Missing string keys give null, and missing int keys give 0.
 * PP_PAYMENT_TYPE arrives as a string and is parsed, so "3" gives 3 and an absent key gives 0.
 */
internal fun Bundle.toPlugPagTransactionResult() = PlugPagTransactionResult(
    getString("PP_MESSAGE"),
    getString("PP_ERROR_CODE"),
    getString("PP_TRANSACTION_CODE"),
    getString("PP_TRANSACTION_ID"),
    getString("PP_DATE"),
    getString("PP_TIME"),
    getString("PP_HOST_NSU"),
    getString("PP_CARD_BRAND"),
    getString("PP_CARD_BIN"),
    getString("PP_CARD_HOLDER"),
    getString("PP_USER_REFERENCE"),
    getString("PP_TERMINAL_SN"),
    getString("PP_AMOUNT"),
    getString("PP_ACCOUNT_BALANCE"),
    getString("PP_CARD_APPLICATION"),
    getString("PP_LABEL"),
    getString("PP_CARD_HOLDER_NAME"),
    getString("PP_CARD_HOLDER_NAME_EXT"),
    getInt("PP_CARD_ISSUER_NATIONALITY").toCardIssuerNationality(),
    getInt("PP_RESULT"),
    getString("PP_READER_MODEL"),
    getString("PP_NSU"),
    getString("PP_AUTO_CODE"),
    getChar("PP_INSTALLMENTS"),
    getInt("PP_ORIGINAL_AMOUNT"),
    getString("PP_BUYER_NAME"),
    Integer.parseInt(getString("PP_PAYMENT_TYPE", "0")),
    getString("PP_TYPE_TRANSACTION"),
    getString("PP_APP_IDENTIFICATION"),
    getString("PP_CARD_HASH"),
    getString("PRE_AUTO_DUE_DATE"),
    getString("PP_PRE_AUTO_ORIGINAL_AMOUNT"),
    getInt("PP_USER_REGISTERED", 0),
    getString("PP_ACCUMULATED_VALUE"),
    getString("PP_CONSUMER_IDENTIFICATION"),
    getString("PP_CURRENT_BALANCE"),
    getString("PP_CONSUMER_PHONE_NUMBER"),
    getString("PP_DYNAMIC_MSG_LIST_DATA"),
    getString("PP_PARTIAL_PAY_AUTHORIZED_AMOUNT"),
    getString("PP_PARTIAL_PAY_REMAINING_AMOUNT")
)
