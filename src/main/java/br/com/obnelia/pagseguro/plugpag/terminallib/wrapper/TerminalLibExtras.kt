/*
 * Holds the string keys under which values are put into and read from the Bundle extras exchanged
 * with the terminal service, grouped by area: common, printer, payment, NFC, PAUC, beep, LED and
 * NFC slots. The connection classes read a reply's extras by these keys, such as the user profile
 * fields and the NFC result, slots and serial number. A key's value must therefore match the
 * string the replying side writes, or the lookup finds nothing and Bundle returns its default.
 * Being const vals, the values are inlined into callers at compile time.
 */
package br.com.obnelia.pagseguro.plugpag.terminallib.wrapper

internal object TerminalLibExtras {

    //Common params
    const val ACTION = "PP_ACTION"
    /**
     * Bundles match on the value, which here ends in _MESSAGE, not on the constant's name.
     */
    const val PP_ACTION_UPDATE = "PP_ACTION_UPDATE_MESSAGE"
    const val PP_ID_SIM_CARD = "PP_ID_SIM_CARD"
    const val PP_OPERATOR_NAME = "PP_OPERATOR_NAME"
    const val PP_PREFERED_NETWORK = "PP_PREFERED_NETWORK"
    const val PP_PDP_STATUS = "PP_PDP_STATUS"
    const val PP_IP_ADDRESS = "PP_IP_ADDRESS"
    const val PP_CONFIGURED_APN = "PP_CONFIGURED_APN"
    const val APN_NAME = "APN_NAME"
    const val PP_SUCCESS_CONFIG_APN = "PP_SUCCESS_CONFIG_APN"
    const val PP_ERROR_CODE = "PP_ERROR_CODE"
    const val PP_MESSAGE = "PP_MESSAGE"
    const val PP_USER_PROFILE_DATA_CITY = "PP_USER_PROFILE_DATA_CITY"
    const val PP_USER_PROFILE_DATA_ADDRESS = "PP_USER_PROFILE_DATA_ADDRESS"
    const val PP_USER_PROFILE_DATA_CNPJ_CPF = "PP_USER_PROFILE_DATA_CNPJ_CPF"
    const val PP_USER_PROFILE_DATA_COMPLEMENT = "PP_USER_PROFILE_DATA_COMPLEMENT"
    /**
     * The value is PP_USER_PROFILE_DATA_NAME, without COMPANY; GetUserDataServiceConnection reads
     * the company name from that key.
     */
    const val PP_USER_PROFILE_DATA_COMPANY_NAME = "PP_USER_PROFILE_DATA_NAME"
    const val PP_USER_PROFILE_DATA_FANTASY_NICKNAME =
        "PP_USER_PROFILE_DATA_FANTASY_NICKNAME"
    const val PP_USER_PROFILE_DATA_FEDERATION_UNIT =
        "PP_USER_PROFILE_DATA_FEDERATION_UNIT"
    const val PP_USER_PROFILE_DATA_EMAIL = "PP_USER_PROFILE_DATA_EMAIL"
    const val CONNECTION_TEST_MESSAGE = "CONNECTION_TEST_MESSAGE"
    const val CONNECTION_TEST_ERROR_CODE = "CONNECTION_TEST_ERROR_CODE"
    const val RESULT = "PP_RESULT"
    /**
     * The value is NETWORK_OPERATOR, with no PP_ prefix and a different word from the constant's
     * name.
     */
    const val MOBILE_CARRIER = "NETWORK_OPERATOR"
    /**
     * These four attribute keys are CamelCase with no PP_ prefix, unlike most keys in this object.
     */
    const val ATTRIBUTE_APP_BINDED_NAME = "AppBindedName"
    const val ATTRIBUTE_TIME_SERVICE_BINDED = "TimeServiceBinded"
    const val ATTRIBUTE_APP_BINDED_VERSION = "AppBindedVersion"
    const val ATTRIBUTE_APP_WRAPPER_VERSION = "AppWrapperVersion"
    const val APP_NAME = "PP_APP_NAME"
    const val APP_VERSION = "PP_APP_VERSION"

    // Printer params
    const val PP_PRINTER_FILE_SIZE = "PP_PRINTER_FILE_SIZE"
    const val PP_PRINTER_PATH = "PP_PRINTER_PATH"
    const val PP_PRINTER_RESULT = "PP_PRINTER_RESULT"
    const val PP_PRINTER_MESSAGE = "PP_PRINTER_MESSAGE"
    const val PP_PRINTER_ERROR_CODE = "PP_PRINTER_ERROR_CODE"
    const val PP_PRINTER_STEP = "PP_PRINTER_STEP"
    const val PP_PRINTER_ALIGN_MODE = "PP_PRINTER_ALIGN_MODE"
    const val PP_PRINTER_BRIGHTNESS = "PP_PRINTER_BRIGHTNESS"

    // Payment params: the keys a transaction is answered under keep the forms
    // PlugPagPrintActionReceiver reads them in (amount and type as String, installments as Char)
    const val PP_ACTIVATION_CODE = "PP_ACTIVATION_CODE"
    const val PP_AUTHENTICATED = "PP_AUTHENTICATED"
    const val PP_PAYMENT_TYPE = "PP_PAYMENT_TYPE"
    const val PP_AMOUNT = "PP_AMOUNT"
    const val PP_INSTALLMENT_TYPE = "PP_INSTALLMENT_TYPE"
    const val PP_INSTALLMENTS = "PP_INSTALLMENTS"
    const val PP_USER_REFERENCE = "PP_USER_REFERENCE"
    const val PP_PRINT_RECEIPT = "PP_PRINT_RECEIPT"
    const val PP_PARTIAL_PAY = "PP_PARTIAL_PAY"
    const val PP_IS_AUTHORIZE = "PP_IS_AUTHORIZE"
    const val PP_TRANSACTION_CODE = "PP_TRANSACTION_CODE"
    const val PP_TRANSACTION_ID = "PP_TRANSACTION_ID"
    const val PP_CARD_NUMBER = "PP_CARD_NUMBER"
    const val PP_CARD_SECURITY_CODE = "PP_CARD_SECURITY_CODE"
    const val PP_CARD_EXPIRATION_DATE = "PP_CARD_EXPIRATION_DATE"
    const val PP_TRANSACTION_DATE = "PP_TRANSACTION_DATE"
    const val PP_PHONE_NUMBER = "PP_PHONE_NUMBER"
    const val PP_STYLE_DATA = "PP_STYLE_DATA"
    const val PP_PRINTER_LAYOUT = "PP_PRINTER_LAYOUT"
    const val PP_PRINTER_LAYOUT_TIMEOUT = "PP_PRINTER_LAYOUT_TIMEOUT"
    const val PP_INSTALLMENT_LIST = "PP_INSTALLMENT_LIST"
    const val PP_INSTALLMENT_AMOUNTS = "PP_INSTALLMENT_AMOUNTS"
    const val PP_INSTALLMENT_TOTALS = "PP_INSTALLMENT_TOTALS"
    const val PP_PRE_AUTO_LIST = "PP_PRE_AUTO_LIST"
    const val PP_SERVICE_BUSY = "PP_SERVICE_BUSY"
    const val PP_CAPABILITY = "PP_CAPABILITY"
    const val PP_SOFTWARE_OPERATION = "PP_SOFTWARE_OPERATION"
    const val PP_SOFTWARE_MODE = "PP_SOFTWARE_MODE"
    const val PP_HAS_CAPABILITY = "PP_HAS_CAPABILITY"
    const val PP_PRINT_ACTION = "PP_PRINT_ACTION"
    const val PP_PRINT_ACTION_LISTENER = "PP_PRINT_ACTION_LISTENER"

    // NFC params
    const val PP_NFC_TYPE_REMOVE = "PP_NFC_TYPE_REMOVE"
    /**
     * NFCServiceConnection reads the start and end slots with getInt, so a reply that lacks them
     * yields 0.
     */
    const val PP_NFC_START_SLOT = "PP_NFC_START_SLOT"
    const val PP_NFC_END_SLOT = "PP_NFC_END_SLOT"
    const val PP_NFC_SLOTS = "PP_NFC_SLOTS"
    const val PP_NFC_CARD_TYPE = "PP_NFC_CARD_TYPE"
    const val PP_NFC_CARD_KEY_TYPE = "PP_NFC_CARD_KEY_TYPE"
    const val PP_NFC_TIME_OUT_READ = "PP_NFC_TIME_OUT_READ"
    const val PP_NFC_CID = "PP_NFC_CID"
    const val PP_NFC_OTHER = "PP_NFC_OTHER"
    /**
     * The value adds CARD_ to the name; NFCCardInfosServiceConnection reads the serial number
     * under it with getSerializable.
     */
    const val PP_NFC_SERIAL_NUMBER = "PP_NFC_CARD_SERIAL_NUMBER"
    const val PP_NFC_RESULT = "PP_NFC_RESULT"
    /**
     * NFCCmdExchangeServiceConnection reads the raw reply bytes from this key with getByteArray.
     */
    const val PP_CMD_EXCHANGE_BYTE_ARRAY = "PP_CMD_EXCHANGE_BYTE_ARRAY"

    // PAUC params
    const val PP_PAUC_IN_DATA = "PP_PAUC_IN_DATA"
    const val PP_PUI_REC_LEN = "PP_PUI_REC_LEN"

    //BEEP
    const val PP_BEEP_FREQUENCY = "PP_BEEP_FREQUENCY"
    const val PP_BEEP_DURATION = "PP_BEEP_DURATION"

    //LED
    const val PP_LED_TYPE = "PP_LED_TYPE"

    // NFC slot params
    const val PP_NFC_PWD_SLOTS = "PP_NFC_PWD_SLOTS"
    /**
     * Holds the same string as PP_NFC_SLOTS, so both constants name one Bundle entry, and a value
     * put under either replaces a value put under the other. NFCServiceConnection reads its slot
     * array through PP_NFC_SLOTS.
     */
    const val PP_NFC_DATA_SLOTS = "PP_NFC_SLOTS"
}
