/*
 * Shows how to drive the PlugPag wrapper from an Android Context, with one top-level function per
 * call: each function builds its own PlugPag, fills the matching request object, makes one call
 * and either reads its result or hands over a listener. The synchronous samples read a `result`
 * field from the returned object and call toInt() on it only when it is not null. The async
 * samples pass an object implementing a listener interface and ignore the call's return value, so
 * outcomes arrive only through that object's callbacks. No state is shared between functions,
 * because each one makes a fresh PlugPag. Settings such as style data, the event listener or the
 * printer layout therefore apply only to the instance they were set on. In the synchronous payment
 * samples the order matters: authentication is checked first, then the listener, style and printer
 * layout are set on the instance, so doPayment runs with them in place.
 */
package br.com.obnelia.pagseguro.samples.wrapper

import android.content.Context
import br.com.obnelia.pagseguro.plugpagservice.wrapper.IPlugPagWrapper
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagActivationData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagCommand
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagCustomPrinterLayout
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEffectuatePreAutoData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagEventListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInstallment
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNFCResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNearFieldCardData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPaymentData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPreAutoData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPreAutoKeyingData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPreAutoQueryData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrintResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPrinterListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagReceiptSMSData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagStyleData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagVoidData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAPDUCmdExchangeListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagAbortListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagActivationListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagInstallmentsListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagIsActivatedListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagLastTransactionListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagNFCListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPaymentListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPrintActionListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagSetStylesListener
import br.com.obnelia.pagseguro.plugpagservice.wrapper.value

/** Check PlugPagService permission */
fun checkPermissionPlugPagServiceSample(context: Context) {
    // The PlugPag instance is created inline and dropped after the call, so nothing is kept.
    PlugPag(context).checkPermissionPlugPagService()
}

/** Activate PINPad */
fun initializeAndActivatePinpadSample(context: Context) {
    val plugPag = PlugPag(context)
    // The activation data is built from one string holding the activation code; the same
    // constructor is used again for deactivation and for the async variants.
    val plugPagActivationData =
            PlugPagActivationData("Seu Código de Ativação")
    // initializeAndActivatePinpad returns a PlugPagInitializationResult; the sample reads only its
    // result field and does not branch on it.
    val initializationResult = plugPag.initializeAndActivatePinpad(plugPagActivationData)
    initializationResult.result
}

/** Check to see if is Authenticated */
fun isAuthenticatedSample(context: Context) {
    val plugPag = PlugPag(context)
    // isAuthenticated is read as a property but can throw PlugPagException, so the read is
    // wrapped; on an exception no value is obtained and the function simply ends.
    try {
        val isAuthenticated = plugPag.isAuthenticated
    } catch (e: PlugPagException) {
    }
}

/** Invalidate authentication */
fun invalidateAuthenticationSample(context: Context) {
   // This runs on a fresh instance, so any authentication state it clears lives behind the wrapper
   // rather than in this object.
   PlugPag(context).invalidateAuthentication()
}

/** Update remote config */
fun updateRemoteConfigSample(context: Context) {
    PlugPag(context).updateRemoteConfig()
}

/** Deactivate */
fun deactivateSample(context: Context) {
    val plugPag = PlugPag(context)
    val plugPagActivationData =
            PlugPagActivationData("Seu Código de Ativação")
    // deactivate takes the same kind of activation data as initialization; its result is read but
    // not used.
    plugPag.deactivate(plugPagActivationData).result
}

/**
 * Debit Transaction
 */
fun doPaymentDebitoAVistaSample(context: Context) {
    // Everything set below on this new plugPag applies only to the doPayment call made on it at
    // the end.
    val plugPag = PlugPag(context)
    try {
        // Returns early when the terminal reports it is not authenticated, so no listener, style
        // or payment is set up. If the check throws PlugPagException instead, the catch below lets
        // the flow continue into the setup steps.
        if (!plugPag.isAuthenticated) {
            return
        }
    } catch (e: PlugPagException) {
    }
    // The event listener is registered before doPayment so that events raised during the payment
    // have a receiver; here onEvent ignores them.
    plugPag.setEventListener(object : PlugPagEventListener {
        override fun onEvent(data: PlugPagEventData) {}
    })
    // PlugPagStyleData takes fourteen Int arguments in a fixed positional order. The same fourteen
    // values appear in every style sample in this file, so changing one keeps the samples alike
    // only if the others are changed too.
    val styleData = PlugPagStyleData(
            1,
            14761072,
            14671840,
            16769024,
            1048576,
            1,
            16725388,
            7829368,
            16777215,
            1,
            16725388,
            1,
            16725388,
            16777216)

    // setStyleData can throw PlugPagException; a failure is caught and the payment still proceeds.
    try {
        plugPag.setStyleData(styleData)
    } catch (e: PlugPagException) {
    }
    // The custom printer layout takes a title, seven values passed as strings and a final Int. It
    // is assigned to the instance property before the payment, so it is in place when doPayment
    // runs.
    val plugPagCustomPrinterLayout = PlugPagCustomPrinterLayout(
            "Título",
            "16769024",
            "1",
            "7829368",
            "14761072",
            "1",
            "1",
            "16769024",
            10
    )
    plugPag.plugPagCustomPrinterLayout = plugPagCustomPrinterLayout
    // The arguments are positional: debit type, amount 2000, cash installment type with 1
    // installment, the sale code as user reference, then printReceipt, partialPay and isAuthorize
    // all set to false, as the block comment below lists.
    val paymentData = PlugPagPaymentData(
            PlugPag.TYPE_DEBITO,
            2000,
            PlugPag.INSTALLMENT_TYPE_A_VISTA,
            1,
            "Código da Venda",
            false,
            false,
            false)
    /**
     * Estes são os campos que estão sendo enviados como parâmetros
     * PlugPagPaymentData(
     *int type,
     *int amount,
     *int installmentType,
     *int installments,
     *String userReference,
     *boolean printReceipt,
     *boolean partialPay,
     *boolean isAuthorize)
     *
     **/
    val result = plugPag.doPayment(paymentData).result
    // result is nullable, so toInt() runs only when a value came back, and its return is
    // discarded.
    if (result != null) {
        result.toInt() //transaction result
    }
}

/**
 * Credit Transaction - Parcel Established by Seller
 */
fun doPaymentCreditoParceladoVendedorSample(context: Context) {
    // Follows the same sequence as the debit sample (authentication check, listener, style,
    // layout, then payment); only the payment data differs.
    val plugPag = PlugPag(context)
    try {
        if (!plugPag.isAuthenticated) {
            return
        }
    } catch (e: PlugPagException) {
    }

    plugPag.setEventListener(object : PlugPagEventListener {
        override fun onEvent(data: PlugPagEventData) {}
    })
    val styleData = PlugPagStyleData(
            1,
            14761072,
            14671840,
            16769024,
            1048576,
            1,
            16725388,
            7829368,
            16777215,
            1,
            16725388,
            1,
            16725388,
            16777216)

    try {
        plugPag.setStyleData(styleData)
    } catch (e: PlugPagException) {
    }
    val plugPagCustomPrinterLayout = PlugPagCustomPrinterLayout(
            "Título",
            "16769024",
            "1",
            "7829368",
            "14761072",
            "1",
            "1",
            "16769024",
            10
    )
    plugPag.plugPagCustomPrinterLayout = plugPagCustomPrinterLayout
    // Credit with seller-set installments: TYPE_CREDITO, amount 2000,
    // INSTALLMENT_TYPE_PARC_VENDEDOR and 5 installments, with the other fields as in the debit
    // sample.
    val paymentData = PlugPagPaymentData(
            PlugPag.TYPE_CREDITO,
            2000,
            PlugPag.INSTALLMENT_TYPE_PARC_VENDEDOR,
            5,
            "Código da Venda",
            false,
            false,
            false)
    /**
     * Estes são os campos que estão sendo enviados como parâmetros
     * PlugPagPaymentData(
     *int type,
     * int amount,
     * int installmentType,
     * int installments,
     * String userReference,
     * boolean printReceipt,
     * boolean partialPay,
     * boolean isAuthorize)
     *
     **/
    val result = plugPag.doPayment(paymentData).result
    // Only a non-null result reaches toInt().
    if (result != null) {
        result.toInt() //transaction result
    }
}

/**
 * Credit Transaction - Parcel paid by buyer
 */
fun doPaymentCreditoParceladoCompradorSample(context: Context) {
    // Same sequence as the two samples above; this one differs only in the installment type in the
    // payment data.
    val plugPag = PlugPag(context)
    try {
        if (!plugPag.isAuthenticated) {
            return
        }
    } catch (e: PlugPagException) {
    }
    plugPag.setEventListener(object : PlugPagEventListener {
        override fun onEvent(data: PlugPagEventData) {

        }
    })
    val styleData = PlugPagStyleData(
            1,
            14761072,
            14671840,
            16769024,
            1048576,
            1,
            16725388,
            7829368,
            16777215,
            1,
            16725388,
            1,
            16725388,
            16777216)

    try {
        plugPag.setStyleData(styleData)
    } catch (e: PlugPagException) {
    }
    val plugPagCustomPrinterLayout = PlugPagCustomPrinterLayout(
            "Título",
            "16769024",
            "1",
            "7829368",
            "14761072",
            "1",
            "1",
            "16769024",
            10
    )
    plugPag.plugPagCustomPrinterLayout = plugPagCustomPrinterLayout
    // Credit split by the buyer: INSTALLMENT_TYPE_PARC_COMPRADOR with 5 installments on amount
    // 2000.
    val paymentData = PlugPagPaymentData(
            PlugPag.TYPE_CREDITO,
            2000,
            PlugPag.INSTALLMENT_TYPE_PARC_COMPRADOR,
            5,
            "Código da Venda",
            false,
            false,
            false)
    /**
     * Estes são os campos que estão sendo enviados como parâmetros
     * PlugPagPaymentData(
     *int type,
     * int amount,
     * int installmentType,
     * int installments,
     * String userReference,
     * boolean printReceipt,
     * boolean partialPay,
     * boolean isAuthorize)
     *
     **/
    val result = plugPag.doPayment(paymentData).result
    if (result != null) {
        result.toInt() //transaction result
    }
}

/**
 * Calculate Installments
 */
fun calculateInstallmentsSample(context: Context) {
    val plugPag = PlugPag(context)
    // The amount is passed as a String here, not as an Int as in PlugPagPaymentData. The returned
    // collection is iterated; an empty one makes the loop body run zero times.
    val installments = plugPag.calculateInstallments("2000")
    for (installment in installments) {

    }
}

/**
 * Calculate Installments by Type
 */
fun calculateInstallmentsByTypeSample(context: Context) {
    val plugPag = PlugPag(context)
    // Same as the previous sample, with an explicit installment type as the second argument.
    val installments = plugPag.calculateInstallments("2000", PlugPag.INSTALLMENT_TYPE_PARC_VENDEDOR)
    for (installment in installments) {

    }
}

/**
 * Void transaction
 */
fun voidPaymentSample(context: Context) {
    val plugPag = PlugPag(context)
    // The void request takes the transaction code, the transaction ID and a boolean, in that
    // order.
    val voidData = PlugPagVoidData(
            "Código da transação",
            "ID da transação",
            false)
    // voidPayment returns an object whose nullable result is converted only when present.
    val result = plugPag.voidPayment(voidData).result
    if (result != null) { result.toInt() }
}

/**
 * Get Last Approved Transaction
 */
fun getLastApprovedTransactionSample(context: Context) {
    val plugPag = PlugPag(context)
    // lastApprovedTransaction is a property read that performs the query; its result is nullable
    // like the other transaction results.
    val result = plugPag.lastApprovedTransaction.result
    if(result != null) { result.toInt() }
}

/**
 * Abort Last Transaction
 */
fun abortSample(context: Context) {
    val plugPag = PlugPag(context)
    // The result of abort is read and discarded.
    plugPag.abort().result
}

/**
 * Customize the Print Action
 */
fun setPrintActionListenerSample(context: Context) {
    val plugPag = PlugPag(context)
    // setPrintActionListener returns an object whose result is read at the end of the call chain.
    val result = plugPag.setPrintActionListener(object : PlugPagPrintActionListener {
        override fun onPrint(phoneNumber: String?, transactionResult: PlugPagTransactionResult?, onFinishActions: PlugPagPrintActionListener.OnFinishPlugPagPrintActions?) {
            // onFinishActions is nullable, so the actions run only when a non-null handle is
            // passed.
            if (onFinishActions != null) {
                // Each finish action takes the plugPag captured from the enclosing function, so
                // the callback acts on the same instance it was registered on.
                onFinishActions.doPrint(plugPag)
                onFinishActions.doNothing(plugPag)
                onFinishActions.showPopup(plugPag)
                // sendSMS is the only finish action that also takes a phone number string.
                onFinishActions.sendSMS(plugPag, "Número de telefone do destinatário")
            }
        }

        // onError receives a nullable PlugPagException and does nothing with it here.
        override fun onError(exception: PlugPagException?) {

        }
    }).result
}

/**
 * Do Print action
 */
fun doPrintActionSample(context: Context) {
    val plugPag = PlugPag(context)
    // doPrintAction takes an Int as it stands; this sample and the SMS variant below pass the same
    // value.
    plugPag.doPrintAction(3)
}

/**
 * Do Print action with SMS
 */
fun doPrintActionSMSSample(context: Context) {
    val plugPag = PlugPag(context)
    // Passes the same Int argument plus the recipient phone number string.
    plugPag.doPrintAction(3, "Número de telefone do destinatário.")
}

/**
 * Reprint Customer's Receipt
 */
fun reprintCustomerReceiptSample(context: Context) {
    val plugPag = PlugPag(context)
    plugPag.reprintCustomerReceipt()
}

/**
 * Reprint Stablishment's Receipt
 */
fun reprintStablishmentReceiptSample(context: Context) {
    val plugPag = PlugPag(context)
    // The wrapper spells this method "Stablishment", while the async variant further down is
    // asyncReprintEstablishmentReceipt, so neither name can be derived from the other.
    plugPag.reprintStablishmentReceipt()
}

/**
 * Check if PINPad have Capability
 */
fun hasCapabilitySample(context: Context) {
    val plugPag = PlugPag(context)
    try {
        // hasCapability takes an Int and may throw PlugPagException, which is caught; the Boolean
        // is stored in a local and not used further.
        val hasPrinter = plugPag.hasCapability(6)
    } catch (e: PlugPagException) {
    }
}

/**
 * Check if PINPad Software have Capability
 */
fun hasSoftwareCapabilitySample(context: Context) {
    val plugPag = PlugPag(context)
    // The PlugPagCommand entry goes through the imported value() extension first, so
    // hasSoftwareCapability receives that function's output rather than the enum itself.
    val hasActivationCapability = plugPag.hasSoftwareCapability(PlugPagCommand.OPERATION_ACTIVATE.value())
}

/**
 * Check if PINPad Software have Capability
 */
fun hasSoftwareCapabilityRemoteConfigModeSample(context: Context) {
    val plugPag = PlugPag(context)
    // The two-argument overload adds an operation mode, which is also converted with value().
    val hasActivationCapability = plugPag.hasSoftwareCapability(PlugPagCommand.OPERATION_ACTIVATE.value(), PlugPagCommand.OPERATION_MODE_REMOTECFG.value())
}

/**
 * Async - Debit Transaction
 */
fun doAsyncPaymentDebitoAVistaSample(context: Context) {
    // Unlike the synchronous debit sample, no authentication check, style data or printer layout
    // is set before the async call.
    val plugPag = PlugPag(context)
    // The listener must implement all five callbacks (success, error, printer success, printer
    // error and progress); all are left empty here.
    val plugPagPaymentListener = object : PlugPagPaymentListener {

        override fun onSuccess(transactionResult: PlugPagTransactionResult) {

        }

        override fun onError(transactionResult: PlugPagTransactionResult) {

        }

        override fun onPrinterSuccess(printerResult: PlugPagPrintResult) {

        }

        override fun onPrinterError(printerResult: PlugPagPrintResult) {

        }

        override fun onPaymentProgress(eventData: PlugPagEventData) {

        }
    }

    // doAsyncPayment takes the payment data and the listener together, and its return value is not
    // used, so results only reach the listener. The payment data matches the synchronous debit
    // sample.
    plugPag.doAsyncPayment(   PlugPagPaymentData(
            PlugPag.TYPE_DEBITO,
            2000,
            PlugPag.INSTALLMENT_TYPE_A_VISTA,
            1,
            "Código da Venda",
            false,
            false,
            false), plugPagPaymentListener)
}

/**
 * Async - Credit Transaction - Parcel Established by Seller
 */
fun doAsyncPaymentCreditoParceladoVendedorSample(context: Context) {
    val plugPag = PlugPag(context)
    val plugPagPaymentListener = object : PlugPagPaymentListener {

        override fun onSuccess(transactionResult: PlugPagTransactionResult) {

        }

        override fun onError(transactionResult: PlugPagTransactionResult) {

        }

        override fun onPrinterSuccess(printerResult: PlugPagPrintResult) {

        }

        override fun onPrinterError(printerResult: PlugPagPrintResult) {

        }

        override fun onPaymentProgress(eventData: PlugPagEventData) {

        }
    }

    // Same listener shape as the async debit sample; the payment data uses seller-set
    // installments, 5 of them.
    plugPag.doAsyncPayment(   PlugPagPaymentData(
            PlugPag.TYPE_CREDITO,
            2000,
            PlugPag.INSTALLMENT_TYPE_PARC_VENDEDOR,
            5,
            "Código da Venda",
            false,
            false,
            false), plugPagPaymentListener)
}

/**
 * Async - Credit Transaction - Parcel paid by buyer
 */
fun doAsyncPaymentCreditoParceladoCompradorSample(context: Context) {
    val plugPag = PlugPag(context)
    val plugPagPaymentListener = object : PlugPagPaymentListener {

        override fun onSuccess(transactionResult: PlugPagTransactionResult) {

        }

        override fun onError(transactionResult: PlugPagTransactionResult) {

        }

        override fun onPrinterSuccess(printerResult: PlugPagPrintResult) {

        }

        override fun onPrinterError(printerResult: PlugPagPrintResult) {

        }

        override fun onPaymentProgress(eventData: PlugPagEventData) {

        }
    }

    // Buyer-set installments, 5 of them, on amount 2000.
    plugPag.doAsyncPayment(   PlugPagPaymentData(
            PlugPag.TYPE_CREDITO,
            2000,
            PlugPag.INSTALLMENT_TYPE_PARC_COMPRADOR,
            5,
            "Código da Venda",
            false,
            false,
            false), plugPagPaymentListener)
}

/**
 * Async - Activate PINPad
 */
fun doAsyncInitializeAndActivatePinpadSample(context: Context) {
    val plugPag = PlugPag(context)
    // PlugPagActivationListener reports success, error and progress, each with its own argument
    // type; asyncDeactivateSample reuses the same interface.
    val plugPagActivationListener = object : PlugPagActivationListener {

        override fun onSuccess(result: PlugPagInitializationResult) {

        }

        override fun onError(result: PlugPagInitializationResult) {

        }

        override fun onActivationProgress(data: PlugPagEventData) {

        }

    }
    // The activation code and the listener are passed together in one call.
    plugPag.doAsyncInitializeAndActivatePinpad(PlugPagActivationData("Seu Código de Ativação"), plugPagActivationListener)
}

/**
 * Async - Check to see if is Authenticated
 */
fun asyncIsAuthenticatedSample(context: Context) {
    val plugPag = PlugPag(context)
    // The listener type and its callback say "IsActivated" while the call is asyncIsAuthenticated.
    // The answer arrives in onIsActivated as a Boolean, and failures arrive in onError as a
    // message string.
    val plugPagIsActivatedListener = object : PlugPagIsActivatedListener {
        override fun onIsActivated(isActivated: Boolean) {

        }

        override fun onError(errorMessage: String) {

        }
    }
    plugPag.asyncIsAuthenticated(plugPagIsActivatedListener)
}

/**
 * Async - Set PINPad Styles
 */
fun asyncSetStylesSample(context: Context) {
    val plugPag = PlugPag(context)
    val styleData = PlugPagStyleData(
            1,
            14761072,
            14671840,
            16769024,
            1048576,
            1,
            16725388,
            7829368,
            16777215,
            1,
            16725388,
            1,
            16725388,
            16777216)

    // The outcome comes back as a Boolean in onSetStylesFinished and errors come back as a string
    // in onError.
    val setStylesListener = object : PlugPagSetStylesListener {
        override fun onSetStylesFinished(setStylesResult: Boolean) {

        }

        override fun onError(errorMessage: String) {

        }
    }

    // Unlike setStyleData, this call is not wrapped in try/catch; error messages arrive through
    // the listener's onError.
    plugPag.asyncSetStyles(styleData, setStylesListener)
}

/**
 * Async - Deactivate
 */
fun asyncDeactivateSample(context: Context) {
    val plugPag = PlugPag(context)
    val activationListener = object : PlugPagActivationListener {

        override fun onSuccess(result: PlugPagInitializationResult) {

        }

        override fun onError(result: PlugPagInitializationResult) {

        }

        override fun onActivationProgress(data: PlugPagEventData) {

        }

    }
    // Deactivation reuses PlugPagActivationListener, so its callbacks carry a
    // PlugPagInitializationResult.
    plugPag.asyncDeactivate(PlugPagActivationData("Seu Código de Ativação"), activationListener)
}

/**
 * Async - Void transaction
 */
fun doAsyncVoidPaymentSample(context: Context) {
    val plugPag = PlugPag(context)
    // The void reuses PlugPagPaymentListener, including its printer and progress callbacks.
    val plugPagPaymentListener = object : PlugPagPaymentListener {

        override fun onSuccess(transactionResult: PlugPagTransactionResult) {

        }

        override fun onError(transactionResult: PlugPagTransactionResult) {

        }

        override fun onPrinterSuccess(printerResult: PlugPagPrintResult) {

        }

        override fun onPrinterError(printerResult: PlugPagPrintResult) {

        }

        override fun onPaymentProgress(eventData: PlugPagEventData) {

        }
    }
    val voidData = PlugPagVoidData(
            "Código da transação",
            "ID da transação",
            false)
    // Takes the same PlugPagVoidData as the synchronous voidPayment, with the listener as a second
    // argument.
    plugPag.doAsyncVoidPayment(voidData, plugPagPaymentListener)
}

/**
 * Async - Abort Last Transaction
 */
fun asyncAbortSample(context: Context) {
    val plugPag = PlugPag(context)
    // onAbortRequested receives a Boolean and onError a message string; asyncAbortNFC uses the
    // same listener type.
    val abortListener = object : PlugPagAbortListener {

        override fun onAbortRequested(abortResult: Boolean) {

        }

        override fun onError(errorMessage: String) {

        }

    }
    plugPag.asyncAbort(abortListener)
}

/**
 * Async - Get Last Approved Transaction
 */
fun asyncGetLastApprovedTransactionSample(context: Context) {
    val plugPag = PlugPag(context)
    val lastTransactionListener = object : PlugPagLastTransactionListener {
        // Both the success and the error callbacks receive a PlugPagTransactionResult, so the
        // error case also gets a result object rather than a message.
        override fun onRequestedLastTransaction(lastTransactionResult: PlugPagTransactionResult) {

        }

        override fun onError(lastTransactionResult: PlugPagTransactionResult) {

        }
    }
    plugPag.asyncGetLastApprovedTransaction(lastTransactionListener)
}

/**
 * Async - Calculate Installments
 */
fun asyncCalculateInstallmentsSample(context: Context) {
    val plugPag = PlugPag(context)
    // The listener has two success callbacks: one gives installments as strings, the other gives
    // PlugPagInstallment objects that carry total amounts. This sample does not show which one the
    // wrapper calls for this request.
    val installmentsListener = object : PlugPagInstallmentsListener {
        override fun onCalculateInstallments(installments: Array<out String>) {

        }

        override fun onCalculateInstallmentsWithTotalAmount(installmentsWithTotalAmount: Array<out PlugPagInstallment>) {

        }

        override fun onError(errorMessage: String) {

        }

    }
    // The amount is passed as a String, as in the synchronous calculateInstallments.
    plugPag.asyncCalculateInstallments("2000", installmentsListener)
}

/**
 * Async - Reprint Customer's Receipt
 */
fun asyncReprintCustomerReceiptSample(context: Context) {
    val plugPag = PlugPag(context)

    // PlugPagPrinterListener reports success and error, each with a PlugPagPrintResult.
    val printerListener = object : PlugPagPrinterListener {
        override fun onSuccess(result: PlugPagPrintResult) {

        }

        override fun onError(result: PlugPagPrintResult) {

        }

    }
    plugPag.asyncReprintCustomerReceipt(printerListener)
}

/**
 * Async - Reprint Stablishment's Receipt
 */
fun asyncReprintEstablishmentReceiptSample(context: Context) {
    val plugPag = PlugPag(context)

    val printerListener = object : PlugPagPrinterListener {
        override fun onSuccess(result: PlugPagPrintResult) {

        }

        override fun onError(result: PlugPagPrintResult) {

        }

    }
    // This call is spelled Establishment, unlike Stablishment in the synchronous reprint.
    plugPag.asyncReprintEstablishmentReceipt(printerListener)
}

/**
 * Async - Write NFC
 */
fun asyncWriteNFCSample(context: Context) {
    val plugPag = PlugPag(context)

    // Both NFC samples use the same listener shape, with a PlugPagNFCResult on success and on
    // error.
    val plugPagNFCListener = object : PlugPagNFCListener {
        override fun onSuccess(plugPagNFCResult: PlugPagNFCResult) {

        }

        override fun onError(plugPagNFCResult: PlugPagNFCResult) {

        }

    }
    // PlugPagNearFieldCardData is built with its no-argument constructor, so no field is set
    // before the write call.
    plugPag.asyncWriteNFC(PlugPagNearFieldCardData(), plugPagNFCListener)
}

/**
 * Async - Read NFC
 */
fun asyncReadNFCSample(context: Context) {
    val plugPag = PlugPag(context)

    val plugPagNFCListener = object : PlugPagNFCListener {
        override fun onSuccess(plugPagNFCResult: PlugPagNFCResult) {

        }

        override fun onError(plugPagNFCResult: PlugPagNFCResult) {

        }

    }
    // The read takes the same kind of default-constructed data object as the write.
    plugPag.asyncReadNFC(PlugPagNearFieldCardData(), plugPagNFCListener)
}

/**
 * Async - Abort NFC
 */
fun asyncAbortNFCSample(context: Context) {
    val plugPag = PlugPag(context)

    val abortListener = object : PlugPagAbortListener {
        override fun onAbortRequested(abortResult: Boolean) {

        }

        override fun onError(errorMessage: String) {

        }

    }
    // Shares PlugPagAbortListener with asyncAbort, so its callbacks receive a Boolean or an error
    // string in the same way.
    plugPag.asyncAbortNFC(abortListener)
}

/**
 * Dispose plugPag subscriber
 */
fun disposeSubscriberSample(context: Context) {
    val plugPag = PlugPag(context)

    // disposeSubscriber is called on a fresh instance created just for it.
    plugPag.disposeSubscriber()
}

/**
 * Get Card data sample
 */
fun getCardDataSample(context: Context) {
    val plugPag = PlugPag(context)
    // cardData is a property read; the null check leaves an empty branch where a present result
    // would be handled.
    val result = plugPag.cardData.result
    if(result != null) {

    }
}

/**
 * Send Receipt by SMS
 */
fun sendReceiptSMSSample(context: Context) {
    val plugPag = PlugPag(context)
    // The SMS data takes the phone number first and the transaction code second.
    val smsData = PlugPagReceiptSMSData(
            "Número de telefone do destinatário",
            "Código da transação"
    )
    // sendReceiptSMS may throw PlugPagException; the empty catch lets the function return
    // normally.
    try {
        plugPag.sendReceiptSMS(smsData)
    } catch (e: PlugPagException) {

    }
}

/**
 * Unbind PlugPagService
 */
fun unbindServiceSample(context: Context) {
    val plugPag = PlugPag(context)
    plugPag.unbindService()
}

/**
 * Set event listener
 */
fun setEventListenerSample(context: Context) {
    val plugPag = PlugPag(context)
    // Registers a listener whose onEvent ignores every event; in the payment samples this same
    // call comes before doPayment.
    plugPag.setEventListener(object : PlugPagEventListener {
        override fun onEvent(data: PlugPagEventData) {
        }
    })
}

/**
 * Setting the printer listener
 */
fun setPrinterListenerSample(context: Context) {
    val plugPag = PlugPag(context)
    // Printer outcomes are split into onSuccess and onError, both with a PlugPagPrintResult.
    plugPag.setPrinterListener(object : PlugPagPrinterListener {
        override fun onSuccess(result: PlugPagPrintResult) {
        }

        override fun onError(result: PlugPagPrintResult) {
        }
    })
}

/**
 * Set a custom printer layout
 */
fun setPlugPagCustomPrinterLayoutSample(context: Context) {
    val plugPag = PlugPag(context)
    // Uses the same layout arguments as the payment samples.
    val plugPagCustomPrinterLayout = PlugPagCustomPrinterLayout(
            "Título",
            "16769024",
            "1",
            "7829368",
            "14761072",
            "1",
            "1",
            "16769024",
            10
    )
    // The layout is only set as a property and nothing else is called, so it affects only later
    // calls made on this same plugPag.
    plugPag.plugPagCustomPrinterLayout = plugPagCustomPrinterLayout
}

/**
 * Effectuate pre-auto
 */
fun doEffectuatePreAutoSample(context: Context) {
    val plugPag = PlugPag(context)
    // The arguments are amount 2000, the sale code, a boolean, the transaction ID and then the
    // transaction code. The ID comes before the code here, the opposite of the order in
    // PlugPagVoidData.
    val autoData = PlugPagEffectuatePreAutoData(
            2000,
            "Código da Venda",
            false,
            "ID da transação",
            "Código da transação"
    )
    // Only a non-null result is converted with toInt().
    val result = plugPag.doEffectuatePreAuto(autoData).result
    if (result != null) {  result.toInt() }
}

/**
 * Pre-auto create a vista
 */
fun doPreAutoCreateAVistaSample(context: Context) {
    val plugPag = PlugPag(context)
    // PlugPagPreAutoData takes amount, installment type, installment count, sale code and a
    // boolean; the cash type is paired with 1 installment.
    val autoData = PlugPagPreAutoData(
            2000,
            PlugPag.INSTALLMENT_TYPE_A_VISTA,
            1,
            "Código da Venda",
            false
    )
    val result = plugPag.doPreAutoCreate(autoData).result
    if (result != null) {  result.toInt() }

}

/**
 * Pre-auto create
 */
fun doPreAutoCreateSample(context: Context) {
    val plugPag = PlugPag(context)
    // Buyer-set installment type with 5 installments; otherwise the same as the cash pre-auto
    // sample.
    val autoData = PlugPagPreAutoData(
            2000,
            PlugPag.INSTALLMENT_TYPE_PARC_COMPRADOR,
            5,
            "Código da Venda",
            false
    )
    val result = plugPag.doPreAutoCreate(autoData).result
    if (result != null) {  result.toInt() }

}

/**
 * Pre-auto create a Vista
 */
fun doPreAutoKeyingCreateAVistaSample(context: Context) {
    val plugPag = PlugPag(context)
    // PlugPagPreAutoKeyingData takes the same five arguments as PlugPagPreAutoData and goes to the
    // same doPreAutoCreate name, so overload resolution picks the version by argument type.
    val autoData = PlugPagPreAutoKeyingData(
            2000,
            PlugPag.INSTALLMENT_TYPE_A_VISTA,
            1,
            "Código da Venda",
            false
    )
    val result = plugPag.doPreAutoCreate(autoData).result
    if (result != null) {  result.toInt() }

}

/**
 * Pre-auto create
 */
fun doPreAutoKeyingCreateSample(context: Context) {
    val plugPag = PlugPag(context)
    // Keyed variant with buyer-set installments and 5 installments.
    val autoData = PlugPagPreAutoKeyingData(
            2000,
            PlugPag.INSTALLMENT_TYPE_PARC_COMPRADOR,
            5,
            "Código da Venda",
            false
    )
    val result = plugPag.doPreAutoCreate(autoData).result
    if (result != null) {  result.toInt() }

}

/**
 * Pre-auto get Info
 */
fun getPreAutoDataSample(context: Context) {
    val plugPag = PlugPag(context)
    // The query data holds amount, installment type and count, then five strings in fixed order:
    // card number, CVV, expiry date, transaction date and transaction code.
    val preAutoData = PlugPagPreAutoQueryData(
            2000,
            PlugPag.INSTALLMENT_TYPE_A_VISTA,
            1,
            "Número do cartão",
            "Código de segurança (CVV) do cartão",
            "Data de vencimento do cartão",
            "Data em que a transação foi realizada",
            "Código da transação"
    )
    val result = plugPag.getPreAutoData(preAutoData).result
    if (result != null){
        result.toInt()
    }

}

/**
 * Pre-auto get keyed in
 */
fun getKeyedInPreAutoData(context: Context) {
    val plugPag = PlugPag(context)
    val preAutoData = PlugPagPreAutoQueryData(
            2000,
            PlugPag.INSTALLMENT_TYPE_A_VISTA,
            1,
            "Número do cartão",
            "Código de segurança (CVV) do cartão",
            "Data de vencimento do cartão",
            "Data em que a transação foi realizada",
            "Código da transação"
    )
    // Uses the same query object type as getPreAutoData but sends it to getKeyedInPreAutoData.
    val result = plugPag.getKeyedInPreAutoData(preAutoData).result
    if (result != null){
        result.toInt()
    }

}

/**
 * Pre-auto get list
 */
fun getPreAutoListSample(context: Context) {
    val plugPag = PlugPag(context)
    // preAutoList is read once and kept, so result and transactions below come from the same
    // response.
    val preAutoData = plugPag.preAutoList
    val result = preAutoData.result
    // The list is read only when result is non-null and equals 0. For example, a result of 0
    // prints each transaction, while null or any other number skips the loop. Because &&
    // short-circuits, toInt() never runs on null.
    if (result != null && result.toInt() == 0){
        val transactions = preAutoData.transactions
        for (transaction in transactions) {
            // Each transaction field is printed on its own line with println.
            println("hostNsu: " + transaction.hostNsu)
            println("installments: " + transaction.installments)
            println("date: " + transaction.date)
            println("time: " + transaction.time)
            println("transactionCode: " + transaction.transactionCode)
            println("autoCode: " + transaction.autoCode)
            println("amount: " + transaction.amount)
            println("cardBrand: " + transaction.cardBrand)
            println("transactionId: " + transaction.transactionId)
        }

    }
}

/**
 * Pre-auto cancel
 */
fun doPreAutoCancelSample(context: Context) {
    val plugPag = PlugPag(context)
    // doPreAutoCancel takes the transaction ID and then the code as two plain strings rather than
    // a data object.
    val preAutoData = plugPag.doPreAutoCancel("ID da transação", "Código da transação")
    val result = preAutoData.result
    if (result != null){
        result.toInt()
    }
}

/**
 * Is service busy
 */
fun isServiceBusySample(context: Context) {
    val plugPag = PlugPag(context)
    try {
        // isServiceBusy is read and discarded; a PlugPagException from the read is caught.
        plugPag.isServiceBusy
    } catch (e: PlugPagException) {
    }
}

/**
 * Set Style data
 */
fun setStyleDataSample(context: Context) {
    val plugPag = PlugPag(context)
    // Same fourteen style values as the other style samples in this file.
    val styleData = PlugPagStyleData(
            1,
            14761072,
            14671840,
            16769024,
            1048576,
            1,
            16725388,
            7829368,
            16777215,
            1,
            16725388,
            1,
            16725388,
            16777216)

    // A PlugPagException from setStyleData is caught and ignored, so the function always returns
    // normally.
    try {
        plugPag.setStyleData(styleData)
    } catch (e: PlugPagException) {
    }
}

/**
 * Async - Send APDU commands
 */
fun doAsyncApduCommandSample(context: Context) {
    val plugPag = PlugPag(context)
    val apduCmdExchangeListener = object : PlugPagAPDUCmdExchangeListener {
        override fun onSuccess(result: PlugPagCmdExchangeResult) {

        }

        override fun onError(result: PlugPagCmdExchangeResult) {

        }

    }
    // An empty byte array and the Int 5 are passed along with the listener; the call's return
    // value is unused.
    plugPag.doAsyncApduCommand(byteArrayOf(), 5, apduCmdExchangeListener)
}

/**
 * Start OnBoarding Process
 */
fun startOnBoardingSample(context: Context) {
    val plugPag = PlugPag(context)
    // startOnBoarding runs on a fresh instance, and nothing from it is read.
    plugPag.startOnBoarding()
}

/**
 * Get PINPad Serial Number
 */
fun getSerialNumberSample(context: Context) {
    val plugPag = PlugPag(context)
    // serialNumber here and model below are property reads whose values are discarded.
    plugPag.serialNumber
}

/**
 * Get PINPad Model
 */
fun getModelSample(context: Context) {
    val plugPag = PlugPag(context)
    plugPag.model
}
