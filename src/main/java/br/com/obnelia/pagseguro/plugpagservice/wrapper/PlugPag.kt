/*
 * Turns each call into one request to the payment service: request() names the operation in a
 * Bundle, binds the service with a connection that reads that operation's answer, and blocks up to
 * REQUEST_TIMEOUT_SECONDS, turning errors into PlugPagException. The async variants run the same
 * blocking calls on daemon threads and post the outcome to the main thread, each guarded by a
 * token in subscriptions so that disposeSubscriber can drop it. boundConnections lets
 * unbindService cancel waiting calls. Print actions go through one thread in order, and the print
 * action receiver is registered once per process.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalLibExtras
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.TerminalServiceAppIdentification
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.AnswerServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.BaseServiceConnection.Companion.RESULT_NOT_OK
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.BaseServiceConnection.Companion.RESULT_OK
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.BundleServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.GetUserDataServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.NFCCardInfosServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.NFCCmdExchangeServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.NFCServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.connections.SynchronousServiceConnection
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.exceptions.TerminalLibException
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.Beep
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.Frequency
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCAuth
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCAuthDirectly
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCCardKeyType
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCData
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCDetectRemoveCardData
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCRemoveCardType
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results.NFCCardInfosResult
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.results.NFCResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.EM1KeyType
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagBeepData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagLedData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuth
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuthDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagSimpleNFCData
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResultDirectly
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagPrintFileResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagUserDataResult
import br.com.obnelia.pagseguro.plugpagservice.wrapper.device.Device
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException
import br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.toPlugPagTransactionResult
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
import br.com.obnelia.pagseguro.plugpagservice.wrapper.onboarding.PlugPagServiceOnboarding
import br.com.obnelia.pagseguro.plugpagservice.wrapper.receivers.PlugPagPrintActionReceiver

/**
 * Talks to the terminal's payment service. Each call binds the service, sends one request and
 * blocks until the answer comes back through the main looper, so it must not run on the main
 * thread.
 */
class PlugPag(private val context: Context) : IPlugPagWrapper {

    /**
     * The name and version in it go into every request (see request) and into onboarding.
     */
    private val appIdentification = TerminalServiceAppIdentification(context)

    /**
     * Gets every event of every request, sync or async, in addition to the per-call onEvent of
     * subscribe.
     */
    private var eventListener: PlugPagEventListener? = null

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setEventListener(listener: PlugPagEventListener) {
        eventListener = listener
    }

    /**
     * subscribe posts each async outcome here, so listeners are told on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The connections waiting for an answer, which [unbindService] gives up. */
    private val boundConnections: MutableSet<SynchronousServiceConnection<*>> =
        Collections.synchronizedSet(HashSet())

    /** One entry per async call whose listener has not been told yet. */
    private val subscriptions: MutableSet<Any> = Collections.synchronizedSet(HashSet())

    /**
     * A cached pool gives each async call its own thread while it blocks in request, so concurrent
     * calls do not queue behind one another. It is created only on the first async call.
     */
    private val asyncWorker by lazy { Executors.newCachedThreadPool(daemonThreads) }

    /** One thread, so that the print actions reach the service in the order they were asked. */
    private val printActionWorker by lazy { Executors.newSingleThreadExecutor(daemonThreads) }

    /**
     * Read only by transaction(); the async transaction and print calls report to their own
     * listener instead.
     */
    private var printerListener: PlugPagPrinterListener? = null

    /**
     * The layout of the print popup, sent with each payment made after it is set.
     */
    var plugPagCustomPrinterLayout: PlugPagCustomPrinterLayout? = null

    /**
     * Told how the receipt printed by a synchronous payment, void or pre-authorisation came out.
     */
    fun setPrinterListener(listener: PlugPagPrinterListener) {
        // Replaces any earlier listener; there is no way to clear it.
        printerListener = listener
    }

    /**
     * Returns normally when the service answers without an error; an error answer or no answer
     * throws.
     */
    @Throws(PlugPagException::class)
    fun checkPermissionPlugPagService() {
        request(OPERATION_CHECK_PERMISSION, Bundle(), ::BundleServiceConnection)
    }

    /**
     * Blocks until the service answers; the result code is read from the answer's RESULT by
     * initialization().
     */
    @Throws(PlugPagException::class)
    fun initializeAndActivatePinpad(activationData: PlugPagActivationData): PlugPagInitializationResult =
        initialization(OPERATION_ACTIVATE, activationData, null)

    /**
     * The service's progress events reach listener.onActivationProgress on the main thread; see
     * subscribeInitialization.
     */
    fun doAsyncInitializeAndActivatePinpad(
        activationData: PlugPagActivationData,
        listener: PlugPagActivationListener
    ) = subscribeInitialization(OPERATION_ACTIVATE, activationData, listener)

    /**
     * Same path as activation, under the deactivate operation.
     */
    @Throws(PlugPagException::class)
    fun deactivate(activationData: PlugPagActivationData): PlugPagInitializationResult =
        initialization(OPERATION_DEACTIVATE, activationData, null)

    /**
     * Same delivery as doAsyncInitializeAndActivatePinpad, under the deactivate operation.
     */
    fun asyncDeactivate(activationData: PlugPagActivationData, listener: PlugPagActivationListener) =
        subscribeInitialization(OPERATION_DEACTIVATE, activationData, listener)

    /**
     * Each read is a full blocking round trip to the service, so it must not be read on the main
     * thread.
     */
    val isAuthenticated: Boolean
        @Throws(PlugPagException::class)
        get() = request(OPERATION_IS_AUTHENTICATED, Bundle(), ::BundleServiceConnection)
            .getBoolean(TerminalLibExtras.PP_AUTHENTICATED)

    /**
     * A thrown error reaches the listener as its message, or as "" when the message is null.
     */
    fun asyncIsAuthenticated(listener: PlugPagIsActivatedListener) =
        subscribe({ isAuthenticated }, listener::onIsActivated, { listener.onError(it.message.orEmpty()) })

    /**
     * Returns nothing; only an error answer or a timeout is seen, as a PlugPagException.
     */
    @Throws(PlugPagException::class)
    fun invalidateAuthentication() {
        request(OPERATION_INVALIDATE_AUTHENTICATION, Bundle(), ::BundleServiceConnection)
    }

    /**
     * Like invalidateAuthentication: success is the absence of an exception.
     */
    @Throws(PlugPagException::class)
    fun updateRemoteConfig() {
        request(OPERATION_UPDATE_REMOTE_CONFIG, Bundle(), ::BundleServiceConnection)
    }

    /**
     * Gives the service the colours of its screens: true when it took them.
     */
    @Throws(PlugPagException::class)
    fun setStyleData(styleData: PlugPagStyleData): Boolean {
        // The array carries no names, so its order is the only thing that tells the colours apart;
        // reordering it changes which colour is which.
        val styles = with(styleData) {
            intArrayOf(
                titleTextColor, titleBackgroundColor, bodyTextColor, bodyHighlightColor,
                bodyBackgroundColor, confirmTextColor, confirmBackgroundColor, cancelTextColor,
                cancelBackgroundColor, otherButtonTextColor, otherButtonBackgroundColor,
                inputTextColor, inputBackgroundColor, dividerColor
            )
        }
        val extras = Bundle().apply { putIntArray(TerminalLibExtras.PP_STYLE_DATA, styles) }
        // True only when the answer's RESULT equals RESULT_OK; an answer without RESULT reads as
        // 0.
        return answer(OPERATION_SET_STYLES, extras).getInt(TerminalLibExtras.RESULT) == RESULT_OK
    }

    /**
     * setStyleData runs on a worker thread; its Boolean reaches onSetStylesFinished on the main
     * thread.
     */
    fun asyncSetStyles(styleData: PlugPagStyleData, listener: PlugPagSetStylesListener) =
        subscribe({ setStyleData(styleData) }, listener::onSetStylesFinished,
            { listener.onError(it.message.orEmpty()) })

    /**
     * Makes a payment. A declined payment is answered, not thrown: its result is not 0.
     */
    @Throws(PlugPagException::class)
    fun doPayment(paymentData: PlugPagPaymentData): PlugPagTransactionResult =
        transaction(OPERATION_PAYMENT, paymentData.toBundle())

    /**
     * toBundle() runs on the caller's thread, so the print popup layout in use at call time is the
     * one sent.
     */
    fun doAsyncPayment(paymentData: PlugPagPaymentData, listener: PlugPagPaymentListener) =
        subscribeTransaction(OPERATION_PAYMENT, paymentData.toBundle(), listener)

    /**
     * Same path as doPayment: the printer listener is told about a receipt before this returns.
     */
    @Throws(PlugPagException::class)
    fun voidPayment(voidData: PlugPagVoidData): PlugPagTransactionResult =
        transaction(OPERATION_VOID_PAYMENT, voidData.toBundle())

    /**
     * Delivery is as for doAsyncPayment, including the printer callbacks on the payment listener.
     */
    fun doAsyncVoidPayment(voidData: PlugPagVoidData, listener: PlugPagPaymentListener) =
        subscribeTransaction(OPERATION_VOID_PAYMENT, voidData.toBundle(), listener)

    /**
     * Each read sends a request; if the answer says a receipt was printed, the printer listener is
     * told too.
     */
    val lastApprovedTransaction: PlugPagTransactionResult
        @Throws(PlugPagException::class)
        get() = transaction(OPERATION_LAST_APPROVED_TRANSACTION, Bundle())

    /**
     * A failed transaction goes to onError with the result itself; a thrown exception is turned
     * into a result with RESULT_NOT_OK and its message and code.
     */
    fun asyncGetLastApprovedTransaction(listener: PlugPagLastTransactionListener) =
        subscribe({ lastApprovedTransaction }, {
            // Any result other than RESULT_OK, for example a decline, reaches onError, not
            // onRequestedLastTransaction.
            if (it.result == RESULT_OK) listener.onRequestedLastTransaction(it) else listener.onError(it)
        }, { listener.onError(it.toPlugPagTransactionResult()) })

    /**
     * The installments the amount (in cents, as text) can be paid in, as the service words them.
     */
    @Throws(PlugPagException::class)
    fun calculateInstallments(saleValue: String): Array<String> =
        installments(saleValue, null).installmentList()

    /**
     * Same as the one-argument form, but it also sends the installment type.
     */
    @Throws(PlugPagException::class)
    fun calculateInstallments(saleValue: String, installmentType: Int): Array<String> =
        installments(saleValue, installmentType).installmentList()

    /**
     * Both listener methods are called from one answer, the text list first and then the numbers.
     */
    fun asyncCalculateInstallments(saleValue: String, listener: PlugPagInstallmentsListener) =
        subscribe({ installments(saleValue, null) }, { answer ->
            listener.onCalculateInstallments(answer.installmentList())
            // A missing array counts as empty, so onCalculateInstallmentsWithTotalAmount then gets
            // an empty array.
            val amounts = answer.getIntArray(TerminalLibExtras.PP_INSTALLMENT_AMOUNTS) ?: IntArray(0)
            val totals = answer.getIntArray(TerminalLibExtras.PP_INSTALLMENT_TOTALS) ?: IntArray(0)
            // Installment numbers start at 1: amounts [1000, 510] with totals [1000, 1020] give
            // (1, 1000, 1000) and (2, 510, 1020).
            listener.onCalculateInstallmentsWithTotalAmount(
                Array(amounts.size) { PlugPagInstallment(it + 1, amounts[it], totals[it]) })
        }, { listener.onError(it.message.orEmpty()) })

    /**
     * Asks the service to abort the operation it is running.
     */
    @Throws(PlugPagException::class)
    fun abort(): PlugPagAbortResult =
        PlugPagAbortResult(answer(OPERATION_ABORT, Bundle()).getInt(TerminalLibExtras.RESULT))

    /**
     * The listener gets true only when abort's result is RESULT_OK; any other code gives false.
     */
    fun asyncAbort(listener: PlugPagAbortListener) =
        subscribe({ abort().result }, { listener.onAbortRequested(it == RESULT_OK) },
            { listener.onError(it.message.orEmpty()) })

    /**
     * Same as asyncAbort, but the result comes from abortNFC.
     */
    fun asyncAbortNFC(listener: PlugPagAbortListener) =
        subscribe({ abortNFC().result }, { listener.onAbortRequested(it == RESULT_OK) },
            { listener.onError(it.message.orEmpty()) })

    /**
     * A blocking round trip on each read, like isAuthenticated.
     */
    val isServiceBusy: Boolean
        @Throws(PlugPagException::class)
        get() = request(OPERATION_SERVICE_BUSY, Bundle(), ::BundleServiceConnection)
            .getBoolean(TerminalLibExtras.PP_SERVICE_BUSY)

    /**
     * Drops the answers of the async calls made so far: their listeners are not told.
     */
    fun disposeSubscriber() {
        // The service still runs the calls already made; only their deliveries are dropped (see
        // subscribe). Their events stop reaching the per-call onEvent, but eventListener still
        // gets them.
        subscriptions.clear()
    }

    /**
     * Unbinds the service from the calls still waiting for it, which then throw, and stops
     * receiving print actions.
     */
    fun unbindService() {
        // A copy is iterated because request's finally removes entries from another thread while
        // this loop runs.
        for (connection in boundConnections.toList()) {
            // remove() is true for only one of this loop and request's finally, so each connection
            // is unbound exactly once.
            if (boundConnections.remove(connection)) {
                // Unbinding first and then cancelling makes the waiting getResult throw, which
                // request turns into a PlugPagException with MESSAGE_ERROR_UNBOUND.
                context.unbindService(connection)
                connection.cancel(MESSAGE_ERROR_UNBOUND)
            }
        }
        // The receiver lives in the companion object, so unbinding any PlugPag instance stops
        // print actions for every instance in the process.
        printActionReceiver?.let { context.applicationContext.unregisterReceiver(it) }
        printActionReceiver = null
    }

    @Throws(PlugPagException::class)
    fun reprintCustomerReceipt(): PlugPagPrintResult = print(OPERATION_REPRINT_CUSTOMER_RECEIPT)

    @Throws(PlugPagException::class)
    fun reprintStablishmentReceipt(): PlugPagPrintResult = print(OPERATION_REPRINT_ESTABLISHMENT_RECEIPT)

    fun asyncReprintCustomerReceipt(listener: PlugPagPrinterListener) =
        subscribePrint(OPERATION_REPRINT_CUSTOMER_RECEIPT, listener)

    fun asyncReprintEstablishmentReceipt(listener: PlugPagPrinterListener) =
        subscribePrint(OPERATION_REPRINT_ESTABLISHMENT_RECEIPT, listener)

    /**
     * Has the service hand each receipt to [listener], through [PlugPagPrintActionReceiver],
     * instead of printing it; the listener answers with [doPrintAction].
     */
    @Throws(PlugPagException::class)
    fun setPrintActionListener(listener: PlugPagPrintActionListener): PlugPagPrintResult {
        // The listener is held by the receiver class, so a new call replaces the listener for the
        // whole process.
        PlugPagPrintActionReceiver.setPrintListener(listener)
        // Registers at most once per process; later calls only swap the listener and send the
        // request again.
        if (printActionReceiver == null) {
            val receiver = PlugPagPrintActionReceiver()
            val filter = IntentFilter(PlugPagPrintActionReceiver.ACTION_PRINT_LISTENER)
            // From Android 13 a receiver can be registered as exported or not exported;
            // RECEIVER_EXPORTED lets broadcasts sent by other packages reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.applicationContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                // Before Android 13 the two-argument form is the only one available.
                context.applicationContext.registerReceiver(receiver, filter)
            }
            printActionReceiver = receiver
        }
        // The flag tells the service to hand receipts over instead of printing them.
        val extras = Bundle().apply { putBoolean(TerminalLibExtras.PP_PRINT_ACTION_LISTENER, true) }
        // The result code comes from the answer's RESULT; an answer without it reads as 0.
        return PlugPagPrintResult(answer(OPERATION_SET_PRINT_ACTION_LISTENER, extras).getInt(TerminalLibExtras.RESULT))
    }

    /**
     * Tells the service what to do with the receipt it handed to the print action listener. It
     * does not wait for the answer, so the listener may call it on the main thread.
     */
    fun doPrintAction(action: Int) = sendPrintAction(action, null)

    /**
     * Sends the phone number together with the action; the one-argument form leaves it out.
     */
    fun doPrintAction(action: Int, phoneNumber: String) = sendPrintAction(action, phoneNumber)

    @Throws(PlugPagException::class)
    fun sendReceiptSMS(smsData: PlugPagReceiptSMSData) {
        // Only the phone number and transaction code are sent; success is the absence of an
        // exception.
        val extras = Bundle().apply {
            putString(TerminalLibExtras.PP_PHONE_NUMBER, smsData.phoneNumber)
            putString(TerminalLibExtras.PP_TRANSACTION_CODE, smsData.transactionCode)
        }
        request(OPERATION_SEND_RECEIPT_SMS, extras, ::BundleServiceConnection)
    }

    @Throws(PlugPagException::class)
    fun doPreAutoCreate(preAutoData: PlugPagPreAutoData): PlugPagTransactionResult = with(preAutoData) {
        // Uses the same sale fields as a payment, but without the payment type, partial-pay,
        // authorise or popup layout fields.
        transaction(OPERATION_PRE_AUTO_CREATE,
            saleBundle(amount, installmentType, installments, userReference, printReceipt))
    }

    @Throws(PlugPagException::class)
    fun doPreAutoCreate(preAutoData: PlugPagPreAutoKeyingData): PlugPagTransactionResult = with(preAutoData) {
        // The same sale bundle as the other overload, sent under the keyed operation.
        transaction(OPERATION_PRE_AUTO_KEYED_CREATE,
            saleBundle(amount, installmentType, installments, userReference, printReceipt))
    }

    @Throws(PlugPagException::class)
    fun doEffectuatePreAuto(preAutoData: PlugPagEffectuatePreAutoData): PlugPagTransactionResult {
        // The amount goes as the text of the integer, for example 1050 becomes "1050", as in
        // saleBundle.
        val extras = Bundle().apply {
            putString(TerminalLibExtras.PP_AMOUNT, preAutoData.amount.toString())
            putString(TerminalLibExtras.PP_USER_REFERENCE, preAutoData.userReference)
            putBoolean(TerminalLibExtras.PP_PRINT_RECEIPT, preAutoData.printReceipt)
            putString(TerminalLibExtras.PP_TRANSACTION_ID, preAutoData.transactionId)
            putString(TerminalLibExtras.PP_TRANSACTION_CODE, preAutoData.transactionCode)
        }
        // Through transaction(), so the printer listener is told if the answer reports a printed
        // receipt.
        return transaction(OPERATION_PRE_AUTO_EFFECTUATE, extras)
    }

    @Throws(PlugPagException::class)
    fun getPreAutoData(queryData: PlugPagPreAutoQueryData): PlugPagTransactionResult =
        transaction(OPERATION_PRE_AUTO_QUERY, queryData.toBundle())

    @Throws(PlugPagException::class)
    fun getKeyedInPreAutoData(queryData: PlugPagPreAutoQueryData): PlugPagTransactionResult =
        transaction(OPERATION_PRE_AUTO_KEYED_QUERY, queryData.toBundle())

    val preAutoList: PlugPagPreAutoListResult
        @Throws(PlugPagException::class)
        get() {
            // The whole answer, error included, so a failure shows up as its RESULT rather than as
            // an exception.
            val answer = answer(OPERATION_PRE_AUTO_LIST, Bundle())
            // The untyped getParcelableArrayList is deprecated from Android 13 but is the only
            // form on older versions.
            @Suppress("DEPRECATION")
            val transactions = answer.getParcelableArrayList<Bundle>(TerminalLibExtras.PP_PRE_AUTO_LIST)
                ?.map { it.toPlugPagTransactionResult() }.orEmpty()
            // A missing list gives an empty list; the overall result code is read separately from
            // RESULT.
            return PlugPagPreAutoListResult(answer.getInt(TerminalLibExtras.RESULT), transactions)
        }

    @Throws(PlugPagException::class)
    fun doPreAutoCancel(transactionId: String, transactionCode: String): PlugPagTransactionResult {
        // Identifies the pre-authorisation by both its id and its code.
        val extras = Bundle().apply {
            putString(TerminalLibExtras.PP_TRANSACTION_ID, transactionId)
            putString(TerminalLibExtras.PP_TRANSACTION_CODE, transactionCode)
        }
        return transaction(OPERATION_PRE_AUTO_CANCEL, extras)
    }

    /**
     * Reads PP_HAS_CAPABILITY from the answer; when that key is missing, Bundle.getBoolean gives
     * false.
     */
    @Throws(PlugPagException::class)
    fun hasCapability(capability: Int): Boolean =
        capability(OPERATION_HAS_CAPABILITY, Bundle().apply { putInt(TerminalLibExtras.PP_CAPABILITY, capability) })

    /**
     * Whether the service's software can do the operation (a [PlugPagCommand] value).
     */
    @Throws(PlugPagException::class)
    fun hasSoftwareCapability(operation: Int): Boolean = capability(OPERATION_HAS_SOFTWARE_CAPABILITY,
        Bundle().apply { putInt(TerminalLibExtras.PP_SOFTWARE_OPERATION, operation) })

    /**
     * Whether the service's software can do the operation in the mode (both [PlugPagCommand] values).
     */
    @Throws(PlugPagException::class)
    fun hasSoftwareCapability(operation: Int, mode: Int): Boolean = capability(OPERATION_HAS_SOFTWARE_CAPABILITY,
        Bundle().apply {
            // The operation and the mode go under separate keys; the one-argument form sends no
            // mode.
            putInt(TerminalLibExtras.PP_SOFTWARE_OPERATION, operation)
            putInt(TerminalLibExtras.PP_SOFTWARE_MODE, mode)
        })

    /**
     * The card in the reader, under the card fields of a transaction.
     */
    val cardData: PlugPagTransactionResult
        /**
         * Goes through transaction(), so the printer listener can also fire here if the answer
         * carries a printer result.
         */
        @Throws(PlugPagException::class)
        get() = transaction(OPERATION_CARD_DATA, Bundle())

    /**
     * A new Device is made on each read.
     */
    val serialNumber: String
        get() = Device(context).serialNumber

    /**
     * Like serialNumber, a new Device is made on each read.
     */
    val model: String
        get() = Device(context).model

    fun startOnBoarding() {
        // A null name or version becomes an empty string.
        PlugPagServiceOnboarding(context,
            PlugPagAppIdentification(appIdentification.name.orEmpty(), appIdentification.version.orEmpty())).startOnBoarding()
    }

    /**
     * readFromNFCCard runs on a worker thread; if it throws, onError gets a result with the
     * requested slot range and no slots.
     */
    fun asyncReadNFC(cardData: PlugPagNearFieldCardData, listener: PlugPagNFCListener) =
        subscribeNFC({ readFromNFCCard(cardData) }, cardData, listener)

    /**
     * Same delivery as asyncReadNFC, but for a write.
     */
    fun asyncWriteNFC(cardData: PlugPagNearFieldCardData, listener: PlugPagNFCListener) =
        subscribeNFC({ writeToNFCCard(cardData) }, cardData, listener)

    /**
     * A thrown error reaches onError as a result with a null cmd; the exception's message is not
     * passed on.
     */
    fun doAsyncApduCommand(apduData: ByteArray, timeOut: Int, listener: PlugPagAPDUCmdExchangeListener) =
        subscribe({ apduCommand(apduData, timeOut) }, listener::onSuccess,
            { listener.onError(PlugPagCmdExchangeResult(null)) })

    /**
     * Runs [call] off the main thread and tells the listener, on the main thread, through
     * [onResult] or [onError], unless [disposeSubscriber] was called in between. The events of the
     * operation reach [onEvent] too, on the main thread, until then.
     */
    private fun <T> subscribe(
        call: (onEvent: (PlugPagEventData) -> Unit) -> T,
        onResult: (T) -> Unit,
        onError: (PlugPagException) -> Unit,
        onEvent: (PlugPagEventData) -> Unit = {}
    ) {
        // A fresh object is compared by identity, so each async call has its own token even when
        // the arguments repeat.
        val subscription = Any()
        // The token is added before the work starts, so a disposeSubscriber at any later point
        // drops this call.
        subscriptions.add(subscription)
        // Runs on a worker thread, where the blocking request may wait up to
        // REQUEST_TIMEOUT_SECONDS.
        asyncWorker.execute {
            // The outcome is wrapped as a lambda on the worker thread, so the main thread only
            // decides whether to run it.
            val delivery: () -> Unit = try {
                // The forwarder checks the token on each event, so events stop once
                // disposeSubscriber has cleared it.
                call { if (subscription in subscriptions) onEvent(it) }.let { result -> { onResult(result) } }
            } catch (e: PlugPagException) {
                { onError(e) }
            }
            // Only a PlugPagException becomes the onError delivery; the post happens for both
            // outcomes.
            mainHandler.post {
                // remove() is true only once and is false after a dispose, so each listener is
                // told at most once, even when the dispose came after the worker finished.
                if (subscriptions.remove(subscription)) {
                    delivery()
                }
            }
        }
    }

    /**
     * Activation and deactivation share this; only the operation name differs.
     */
    private fun subscribeInitialization(
        operation: String,
        activationData: PlugPagActivationData,
        listener: PlugPagActivationListener
    ) = subscribe({ initialization(operation, activationData, it) }, {
        // A result other than RESULT_OK goes to onError with the result; a thrown exception
        // becomes a result with RESULT_NOT_OK.
        if (it.result == RESULT_OK) listener.onSuccess(it) else listener.onError(it)
    }, { listener.onError(PlugPagInitializationResult(RESULT_NOT_OK)) }, listener::onActivationProgress)

    /**
     * The operation's events reach listener.onPaymentProgress; the whole answer is kept so that
     * its printer result can be read as well.
     */
    private fun subscribeTransaction(operation: String, extras: Bundle, listener: PlugPagPaymentListener) =
        subscribe({ answer(operation, extras, it) }, { answer ->
            val transaction = answer.toPlugPagTransactionResult()
            // The transaction outcome is reported before the printer outcome.
            if (transaction.result == RESULT_OK) listener.onSuccess(transaction) else listener.onError(transaction)
            // The printer callbacks come only when the answer holds a printer result, and go to
            // this listener, not to printerListener.
            answer.printResult()?.let {
                if (it.result == RESULT_OK) listener.onPrinterSuccess(it) else listener.onPrinterError(it)
            }
        }, { listener.onError(it.toPlugPagTransactionResult()) }, listener::onPaymentProgress)

    /**
     * A thrown error becomes a print result with RESULT_NOT_OK, and its message is lost.
     */
    private fun subscribePrint(operation: String, listener: PlugPagPrinterListener) =
        subscribe({ print(operation) }, { deliver(it, listener) },
            { listener.onError(PlugPagPrintResult(RESULT_NOT_OK)) })

    /**
     * call is the blocking read or write; the error result keeps the requested slot range.
     */
    private fun subscribeNFC(call: () -> PlugPagNFCResult, cardData: PlugPagNearFieldCardData, listener: PlugPagNFCListener) =
        subscribe({ call() }, { if (it.result == RESULT_OK) listener.onSuccess(it) else listener.onError(it) }, {
            listener.onError(PlugPagNFCResult(cardData.startSlot, cardData.endSlot, emptyArray(), RESULT_NOT_OK))
        })

    /**
     * The whole answer to [operation], an error answer included: the operations whose errors are
     * results, not exceptions.
     */
    private fun answer(operation: String, extras: Bundle, onEvent: ((PlugPagEventData) -> Unit)? = null): Bundle =
        request(operation, extras, ::AnswerServiceConnection, onEvent)

    /** The answer's transaction, its receipt's print result told to the printer listener. */
    private fun transaction(operation: String, extras: Bundle): PlugPagTransactionResult {
        // The whole answer, error included, so a declined transaction comes back as a result, not
        // as an exception.
        val answer = answer(operation, extras)
        // The printer listener is told on the calling thread, before the transaction result is
        // returned.
        printerListener?.let { listener -> answer.printResult()?.let { deliver(it, listener) } }
        return answer.toPlugPagTransactionResult()
    }

    /**
     * Only the activation code is sent, and only the answer's RESULT is returned.
     */
    private fun initialization(
        operation: String,
        activationData: PlugPagActivationData,
        onEvent: ((PlugPagEventData) -> Unit)?
    ): PlugPagInitializationResult {
        // Only the activation code is taken from activationData.
        val extras = Bundle().apply { putString(TerminalLibExtras.PP_ACTIVATION_CODE, activationData.activationCode) }
        return PlugPagInitializationResult(answer(operation, extras, onEvent).getInt(TerminalLibExtras.RESULT))
    }

    /**
     * With a null installmentType the type key is left out of the request, not sent as a value.
     */
    private fun installments(saleValue: String, installmentType: Int?): Bundle {
        val extras = Bundle().apply {
            putString(TerminalLibExtras.PP_AMOUNT, saleValue)
            // The type key is absent rather than zero when installmentType is null.
            installmentType?.let { putInt(TerminalLibExtras.PP_INSTALLMENT_TYPE, it) }
        }
        return request(OPERATION_CALCULATE_INSTALLMENTS, extras, ::BundleServiceConnection)
    }

    /**
     * A missing list gives an empty array.
     */
    private fun Bundle.installmentList(): Array<String> =
        getStringArray(TerminalLibExtras.PP_INSTALLMENT_LIST) ?: emptyArray()

    /**
     * The printer's result is preferred; without it, the answer's own RESULT is used.
     */
    private fun print(operation: String): PlugPagPrintResult =
        answer(operation, Bundle()).let { it.printResult() ?: PlugPagPrintResult(it.getInt(TerminalLibExtras.RESULT)) }

    /** The printer's result, when the answer says a receipt was printed. */
    private fun Bundle.printResult(): PlugPagPrintResult? =
        if (containsKey(TerminalLibExtras.PP_PRINTER_RESULT)) {
            // Present only when the answer holds PP_PRINTER_RESULT, so a result of 0 and a missing
            // result stay distinct.
            PlugPagPrintResult(getInt(TerminalLibExtras.PP_PRINTER_RESULT))
        } else {
            null
        }

    /**
     * RESULT_OK goes to onSuccess; every other code goes to onError.
     */
    private fun deliver(printResult: PlugPagPrintResult, listener: PlugPagPrinterListener) =
        if (printResult.result == RESULT_OK) listener.onSuccess(printResult) else listener.onError(printResult)

    /**
     * Both hasCapability and hasSoftwareCapability read the same answer key.
     */
    private fun capability(operation: String, extras: Bundle): Boolean =
        request(operation, extras, ::BundleServiceConnection).getBoolean(TerminalLibExtras.PP_HAS_CAPABILITY)

    /**
     * doPrintAction returns before the request is sent, so the caller never sees a failure.
     */
    private fun sendPrintAction(action: Int, phoneNumber: String?) {
        val extras = Bundle().apply {
            putInt(TerminalLibExtras.PP_PRINT_ACTION, action)
            phoneNumber?.let { putString(TerminalLibExtras.PP_PHONE_NUMBER, it) }
        }
        // The single thread keeps actions in call order, and each waits for the previous one's
        // answer.
        printActionWorker.execute {
            try {
                request(OPERATION_PRINT_ACTION, extras, ::BundleServiceConnection)
            } catch (e: PlugPagException) {
                // A failed action is only logged; nothing reports it to the caller.
                Logger.log("[PlugPag] Print action $action not done", e)
            }
        }
    }

    /**
     * The exception becomes a transaction bundle with RESULT_NOT_OK, its message and its code, so
     * async listeners always get a result object.
     */
    private fun PlugPagException.toPlugPagTransactionResult() = Bundle().apply {
        putInt(TerminalLibExtras.RESULT, RESULT_NOT_OK)
        putString(TerminalLibExtras.PP_MESSAGE, message)
        putString(TerminalLibExtras.PP_ERROR_CODE, errorCode)
    }.toPlugPagTransactionResult()

    /**
     * Adds the payment-only fields to the common sale fields.
     */
    private fun PlugPagPaymentData.toBundle() =
        saleBundle(amount, installmentType, installments, userReference, printReceipt).apply {
            putString(TerminalLibExtras.PP_PAYMENT_TYPE, type.toString())
            putBoolean(TerminalLibExtras.PP_PARTIAL_PAY, partialPay)
            putBoolean(TerminalLibExtras.PP_IS_AUTHORIZE, isAuthorize)
            // The popup layout is sent only when one is set; its values go as a positional string
            // array, plus a separate timeout.
            plugPagCustomPrinterLayout?.let {
                putStringArray(TerminalLibExtras.PP_PRINTER_LAYOUT, with(it) {
                    arrayOf(title, titleColor, printButtonColor, skipButtonColor, backgroundColor,
                        printButtonBackground, skipButtonBackground, smsButtonColor)
                })
                putInt(TerminalLibExtras.PP_PRINTER_LAYOUT_TIMEOUT, it.timeout)
            }
        }

    /**
     * The sale fields shared by payments and pre-authorisation creation.
     */
    private fun saleBundle(
        amount: Int,
        installmentType: Int,
        installments: Int,
        userReference: String,
        printReceipt: Boolean
    ) = Bundle().apply {
        // The amount goes as the text of the integer, for example 1050 becomes "1050".
        putString(TerminalLibExtras.PP_AMOUNT, amount.toString())
        putInt(TerminalLibExtras.PP_INSTALLMENT_TYPE, installmentType)
        putChar(TerminalLibExtras.PP_INSTALLMENTS, installments.toChar())
        putString(TerminalLibExtras.PP_USER_REFERENCE, userReference)
        putBoolean(TerminalLibExtras.PP_PRINT_RECEIPT, printReceipt)
    }

    /**
     * Only the transaction code, id and print flag are sent for a void.
     */
    private fun PlugPagVoidData.toBundle() = Bundle().apply {
        putString(TerminalLibExtras.PP_TRANSACTION_CODE, transactionCode)
        putString(TerminalLibExtras.PP_TRANSACTION_ID, transactionId)
        putBoolean(TerminalLibExtras.PP_PRINT_RECEIPT, printReceipt)
    }

    /**
     * Card number, security code and expiration date go as plain strings in the request.
     */
    private fun PlugPagPreAutoQueryData.toBundle() = Bundle().apply {
        putString(TerminalLibExtras.PP_AMOUNT, amount.toString())
        putInt(TerminalLibExtras.PP_INSTALLMENT_TYPE, installmentType)
        putChar(TerminalLibExtras.PP_INSTALLMENTS, installments.toChar())
        putString(TerminalLibExtras.PP_CARD_NUMBER, cardNumber)
        putString(TerminalLibExtras.PP_CARD_SECURITY_CODE, securityCode)
        putString(TerminalLibExtras.PP_CARD_EXPIRATION_DATE, expirationDate)
        putString(TerminalLibExtras.PP_TRANSACTION_DATE, transactionDate)
        putString(TerminalLibExtras.PP_TRANSACTION_CODE, transactionCode)
    }

    /**
     * The fields read by the user data connection are copied over in the same order.
     */
    override fun getUserData(): PlugPagUserDataResult =
        request(OPERATION_GET_USER_DATA, Bundle(), ::GetUserDataServiceConnection).run {
            PlugPagUserDataResult(
                city, address, cnpjCpf, complement, companyName, fantasyNickname,
                federationUnit, email
            )
        }

    /**
     * Only the path, align mode and brightness of printerData are sent.
     */
    override fun printFromFile(printerData: PlugPagPrinterData): PlugPagPrintFileResult {
        val extras = Bundle().apply {
            putString(TerminalLibExtras.PP_PRINTER_PATH, printerData.path)
            putInt(TerminalLibExtras.PP_PRINTER_ALIGN_MODE, printerData.alignMode)
            putInt(TerminalLibExtras.PP_PRINTER_BRIGHTNESS, printerData.brightness)
        }
        // Reads the printer fields of the answer; missing ints read as 0 and missing strings as
        // null.
        return request(OPERATION_PRINT_FROM_FILE, extras, ::BundleServiceConnection).run {
            PlugPagPrintFileResult(
                getInt(TerminalLibExtras.PP_PRINTER_RESULT),
                getString(TerminalLibExtras.PP_PRINTER_MESSAGE),
                getString(TerminalLibExtras.PP_PRINTER_ERROR_CODE),
                getInt(TerminalLibExtras.PP_PRINTER_STEP)
            )
        }
    }

    override fun reboot() {
        request(OPERATION_REBOOT, Bundle(), ::BundleServiceConnection)
    }

    /**
     * The read sends its slots under PP_NFC_PWD_SLOTS, while the write sends them under
     * PP_NFC_DATA_SLOTS.
     */
    override fun readFromNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult =
        request(OPERATION_NFC_READ, cardData.toNFCData().toBundle(TerminalLibExtras.PP_NFC_PWD_SLOTS),
            ::NFCServiceConnection).toPlugPagNFCResult()

    /**
     * The same conversion as the read, with the slots sent under the data key.
     */
    override fun writeToNFCCard(cardData: PlugPagNearFieldCardData): PlugPagNFCResult =
        request(OPERATION_NFC_WRITE, cardData.toNFCData().toBundle(TerminalLibExtras.PP_NFC_DATA_SLOTS),
            ::NFCServiceConnection).toPlugPagNFCResult()

    /**
     * No card data is sent; the slot range and slots come from the answer.
     */
    override fun abortNFC(): PlugPagNFCResult =
        request(OPERATION_NFC_ABORT, Bundle(), ::NFCServiceConnection).toPlugPagNFCResult()

    /**
     * Inside run, a bare cardType would mean the parameter, so this.cardType picks the answer's
     * field; result, cid, other and serialNumber come from the answer.
     */
    override fun detectNfcCardDirectly(cardType: Int, timeout: Int): PlugPagNFCInfosResultDirectly =
        request(OPERATION_NFC_DETECT_CARD_DIRECTLY, cardTypeBundle(cardType, timeout),
            ::NFCCardInfosServiceConnection).run {
            PlugPagNFCInfosResultDirectly(result, this.cardType, cid, other, serialNumber)
        }

    /**
     * The same as detectNfcCardDirectly but with no timeout key; here too this.cardType means the
     * answer's field.
     */
    override fun getNFCInfos(cardType: Int): PlugPagNFCInfosResult =
        request(OPERATION_NFC_INFOS, cardTypeBundle(cardType, null), ::NFCCardInfosServiceConnection)
            .run { PlugPagNFCInfosResult(result, this.cardType, cid, other, serialNumber) }

    /**
     * The block is narrowed to a byte, and the key type is mapped by name (see toNFCCardKeyType).
     */
    override fun authNFCCardDirectly(dataEntry: PlugPagNFCAuth, timeout: Int): Int {
        val auth = NFCAuth(dataEntry.slot, dataEntry.block.toByte(), dataEntry.password,
            dataEntry.keyType.toNFCCardKeyType())
        // The card type comes from the built NFCAuth, not straight from dataEntry.
        val extras = cardTypeBundle(auth.type, timeout).apply {
            putInt(TerminalLibExtras.PP_NFC_START_SLOT, auth.slotNumber.toInt())
            putByteArray(TerminalLibExtras.PP_NFC_PWD_SLOTS, auth.password)
            putString(TerminalLibExtras.PP_NFC_CARD_KEY_TYPE, auth.cardKeyType.name)
        }
        // Returns PP_NFC_RESULT, not RESULT; see requestNFCResult.
        return requestNFCResult(OPERATION_NFC_AUTH_DIRECTLY, extras)
    }

    /**
     * Unlike authNFCCardDirectly, no card type or timeout is sent, but the card's serial number
     * is.
     */
    override fun justAuthNfcDirectly(plugPagNFCAuthDirectly: PlugPagNFCAuthDirectly): Int {
        val auth = with(plugPagNFCAuthDirectly) {
            NFCAuthDirectly(block, password, keyType.toNFCCardKeyType(), cardId)
        }
        val extras = Bundle().apply {
            putInt(TerminalLibExtras.PP_NFC_START_SLOT, auth.slotNumber.toInt())
            putByteArray(TerminalLibExtras.PP_NFC_PWD_SLOTS, auth.password)
            putString(TerminalLibExtras.PP_NFC_CARD_KEY_TYPE, auth.cardKeyType.name)
            putByteArray(TerminalLibExtras.PP_NFC_SERIAL_NUMBER, auth.serialNumber)
        }
        return requestNFCResult(OPERATION_NFC_JUST_AUTH_DIRECTLY, extras)
    }

    /**
     * Read through the same conversion path as readFromNFCCard, but from PlugPagSimpleNFCData.
     */
    override fun readNFCCardDirectly(cardData: PlugPagSimpleNFCData): PlugPagNFCResult =
        request(OPERATION_NFC_READ_DIRECTLY, cardData.toNFCData().toBundle(TerminalLibExtras.PP_NFC_PWD_SLOTS),
            ::NFCServiceConnection).toPlugPagNFCResult()

    /**
     * Only the NFC result code is returned, not the slots.
     */
    override fun writeToNFCCardDirectly(cardData: PlugPagSimpleNFCData): Int =
        requestNFCResult(OPERATION_NFC_WRITE_DIRECTLY,
            cardData.toNFCData().toBundle(TerminalLibExtras.PP_NFC_DATA_SLOTS))

    /**
     * No arguments; the answer's PP_NFC_RESULT is returned.
     */
    override fun startNFCCardDirectly(): Int = requestNFCResult(OPERATION_NFC_START_DIRECTLY, Bundle())

    /**
     * Like startNFCCardDirectly, under the stop operation.
     */
    override fun stopNFCCardDirectly(): Int = requestNFCResult(OPERATION_NFC_STOP_DIRECTLY, Bundle())

    override fun detectNfcRemoveDirectly(detectRemove: PlugPagNFCDetectRemoveCard): Int {
        // An unknown type value throws before any request is sent.
        val removeCardType = NFCRemoveCardType.getByValueOrNull(detectRemove.type.value)
            ?: throw PlugPagException(MESSAGE_ERROR_REMOVE_TYPE)
        val data = NFCDetectRemoveCardData(removeCardType, detectRemove.timeout.toByte())
        val extras = Bundle().apply {
            putByte(TerminalLibExtras.PP_NFC_TYPE_REMOVE, data.detectRemoveCardType.value)
            putByte(TerminalLibExtras.PP_NFC_CID, data.cardId)
        }
        // Returns PP_NFC_RESULT.
        return requestNFCResult(OPERATION_NFC_DETECT_REMOVE_DIRECTLY, extras)
    }

    override fun apduCommand(apduData: ByteArray, timeOut: Int): PlugPagCmdExchangeResult {
        val extras = Bundle().apply {
            putByteArray(TerminalLibExtras.PP_PAUC_IN_DATA, apduData)
            putInt(TerminalLibExtras.PP_PUI_REC_LEN, timeOut)
        }
        // Only cmd is kept from the connection's result.
        return PlugPagCmdExchangeResult(
            request(OPERATION_NFC_APDU_COMMAND, extras, ::NFCCmdExchangeServiceConnection).cmd)
    }

    override fun beep(beepData: PlugPagBeepData): Int {
        // The frequency is looked up by the byte of beepData.times; an unknown id throws before
        // any request.
        val frequency = Frequency.getByIdOrNull(beepData.times.toByte())
            ?: throw PlugPagException(MESSAGE_ERROR_FREQUENCY)
        // A TerminalLibException from building the Beep becomes a PlugPagException with the same
        // message and code.
        val beep = try {
            Beep(frequency, beepData.timeMs)
        } catch (e: TerminalLibException) {
            throw PlugPagException(e.message, e.errorCode)
        }
        val extras = Bundle().apply {
            putByte(TerminalLibExtras.PP_BEEP_FREQUENCY, beep.frequency.id)
            putInt(TerminalLibExtras.PP_BEEP_DURATION, beep.duration)
        }
        // Returns the answer's RESULT code; an error answer throws instead.
        return request(OPERATION_BEEP, extras, ::BundleServiceConnection).getInt(TerminalLibExtras.RESULT)
    }

    override fun setLed(ledData: PlugPagLedData): Int {
        // The colours are sent as a single int.
        val extras = Bundle().apply { putInt(TerminalLibExtras.PP_LED_TYPE, ledData.colors) }
        return request(OPERATION_SET_LED, extras, ::BundleServiceConnection).getInt(TerminalLibExtras.RESULT)
    }

    /**
     * The NFC operations report under PP_NFC_RESULT; when that key is missing, getInt gives 0.
     */
    private fun requestNFCResult(operation: String, extras: Bundle): Int =
        request(operation, extras, ::BundleServiceConnection).getInt(TerminalLibExtras.PP_NFC_RESULT)

    /**
     * Sends [operation] with [extras] to the payment service and waits for the answer that the
     * connection made by [connectionOf] reads. The request carries the operation under
     * [TerminalLibExtras.ACTION] and the app's name and version; the service's events during the
     * operation go to the event listener. An error answer, or none in time, throws
     * [PlugPagException].
     */
    @Throws(PlugPagException::class)
    internal fun <T> request(
        operation: String,
        extras: Bundle,
        connectionOf: (Message) -> SynchronousServiceConnection<T>,
        onEvent: ((PlugPagEventData) -> Unit)? = null
    ): T {
        // These keys are written into the caller's Bundle itself, so it is changed by the call.
        extras.putString(TerminalLibExtras.ACTION, operation)
        extras.putString(TerminalLibExtras.APP_NAME, appIdentification.name)
        extras.putString(TerminalLibExtras.APP_VERSION, appIdentification.version)
        // Message.obtain reuses a pooled Message; the request's extras travel as its data.
        val message = Message.obtain().apply { data = extras }
        val connection = connectionOf(message)
        // Each update goes to the global listener first and then to the call's own onEvent, with
        // the update's ACTION int and its text.
        connection.updateListener = { update ->
            val event = PlugPagEventData(update.getInt(TerminalLibExtras.ACTION),
                update.getString(TerminalLibExtras.PP_ACTION_UPDATE))
            eventListener?.onEvent(event)
            onEvent?.invoke(event)
        }
        Logger.log("[PlugPag] Sending $operation")
        // When binding fails, the connection never joins boundConnections, so nothing needs to be
        // unbound.
        if (!context.bindService(createServiceIntent(), connection, Context.BIND_AUTO_CREATE)) {
            throw PlugPagException(MESSAGE_ERROR_BIND)
        }
        // Joining the set lets unbindService cancel this wait from another thread.
        boundConnections.add(connection)
        try {
            // Blocks up to REQUEST_TIMEOUT_SECONDS; no answer in that time throws from getResult.
            return connection.getResult(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        } catch (e: TerminalLibException) {
            // The service's error code is kept, so callers can tell errors apart.
            throw PlugPagException(e.message, e.errorCode)
        } finally {
            // If unbindService already removed and unbound this connection, it is not unbound a
            // second time.
            if (boundConnections.remove(connection)) {
                context.unbindService(connection)
            }
        }
    }

    /**
     * An explicit package makes the intent explicit, which Android requires for bindService.
     */
    private fun createServiceIntent() = Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE_NAME)

    /**
     * With a null timeout the timeout key is left out.
     */
    private fun cardTypeBundle(cardType: Int, timeout: Int?) = Bundle().apply {
        putInt(TerminalLibExtras.PP_NFC_CARD_TYPE, cardType)
        timeout?.let { putInt(TerminalLibExtras.PP_NFC_TIME_OUT_READ, it) }
    }

    /**
     * Copies the card data field by field into the NFCData that the service request is built from.
     */
    private fun PlugPagNearFieldCardData.toNFCData() = NFCData().also {
        it.typeCard = cardType
        it.timeOutReadInSeconds = timeOutRead
        it.startSlot = startSlot
        it.endSlot = endSlot
        it.slots = slots
    }

    private fun PlugPagSimpleNFCData.toNFCData() = NFCData().also {
        it.typeCard = slot
        it.startSlot = block
        it.endSlot = block
        it.slots[block][NFCData.NFC_DATA] = value
    }

    /**
     * The slots array is serialised whole under the key the caller picks; the timeout goes through
     * cardTypeBundle.
     */
    private fun NFCData.toBundle(slotsKey: String) = cardTypeBundle(typeCard, timeOutReadInSeconds).apply {
        putInt(TerminalLibExtras.PP_NFC_START_SLOT, startSlot)
        putInt(TerminalLibExtras.PP_NFC_END_SLOT, endSlot)
        putSerializable(slotsKey, slots)
    }

    /**
     * Copies the connection's NFC result field by field.
     */
    private fun NFCResult.toPlugPagNFCResult() = PlugPagNFCResult(startSlot, endSlot, slots, result)

    /**
     * Maps by name, so both enums must use the same names; a name that NFCCardKeyType lacks throws
     * IllegalArgumentException.
     */
    private fun EM1KeyType.toNFCCardKeyType() = NFCCardKeyType.valueOf(name)

    companion object {
        const val TYPE_CREDITO = 1
        const val TYPE_DEBITO = 2
        const val INSTALLMENT_TYPE_A_VISTA = 1
        const val INSTALLMENT_TYPE_PARC_VENDEDOR = 2
        const val INSTALLMENT_TYPE_PARC_COMPRADOR = 3
        internal const val PRINT_ACTION_PRINT = 1
        internal const val PRINT_ACTION_NOTHING = 2
        internal const val PRINT_ACTION_POPUP = 3
        internal const val PRINT_ACTION_SMS = 4
        // Together with SERVICE_ACTION, it identifies the service that createServiceIntent binds.
        const val SERVICE_PACKAGE_NAME = "br.com.obnelia.pagseguro.plugpagservice"
        const val SERVICE_ACTION = "br.com.obnelia.pagseguro.plugpagservice.wrapper.PLUG_PAG_SERVICE"
        // The longest time each request waits for an answer, in seconds.
        private const val REQUEST_TIMEOUT_SECONDS = 120L
        private const val MESSAGE_ERROR_BIND = "The payment service could not be bound"
        private const val MESSAGE_ERROR_FREQUENCY = "Unknown beep frequency"
        private const val MESSAGE_ERROR_REMOVE_TYPE = "Unknown card removal type"
        private const val MESSAGE_ERROR_UNBOUND = "The payment service was unbound"
        // Daemon threads, so idle workers do not keep the runtime alive.
        private val daemonThreads = ThreadFactory { Thread(it).apply { isDaemon = true } }
        // Operation names sent under TerminalLibExtras.ACTION; the service chooses what to do by
        // this text.
        private const val OPERATION_GET_USER_DATA = "GET_USER_DATA"
        private const val OPERATION_PRINT_FROM_FILE = "PRINT_FROM_FILE"
        private const val OPERATION_REBOOT = "REBOOT"
        private const val OPERATION_NFC_READ = "NFC_READ"
        private const val OPERATION_NFC_WRITE = "NFC_WRITE"
        private const val OPERATION_NFC_ABORT = "NFC_ABORT"
        private const val OPERATION_NFC_INFOS = "NFC_INFOS"
        private const val OPERATION_NFC_DETECT_CARD_DIRECTLY = "NFC_DETECT_CARD_DIRECTLY"
        private const val OPERATION_NFC_AUTH_DIRECTLY = "NFC_AUTH_DIRECTLY"
        private const val OPERATION_NFC_JUST_AUTH_DIRECTLY = "NFC_JUST_AUTH_DIRECTLY"
        private const val OPERATION_NFC_READ_DIRECTLY = "NFC_READ_DIRECTLY"
        private const val OPERATION_NFC_WRITE_DIRECTLY = "NFC_WRITE_DIRECTLY"
        private const val OPERATION_NFC_START_DIRECTLY = "NFC_START_DIRECTLY"
        private const val OPERATION_NFC_STOP_DIRECTLY = "NFC_STOP_DIRECTLY"
        private const val OPERATION_NFC_DETECT_REMOVE_DIRECTLY = "NFC_DETECT_REMOVE_DIRECTLY"
        private const val OPERATION_NFC_APDU_COMMAND = "NFC_APDU_COMMAND"
        private const val OPERATION_BEEP = "BEEP"
        private const val OPERATION_SET_LED = "SET_LED"
        private const val OPERATION_CHECK_PERMISSION = "CHECK_PERMISSION"
        private const val OPERATION_ACTIVATE = "ACTIVATE"
        private const val OPERATION_DEACTIVATE = "DEACTIVATE"
        private const val OPERATION_IS_AUTHENTICATED = "IS_AUTHENTICATED"
        private const val OPERATION_INVALIDATE_AUTHENTICATION = "INVALIDATE_AUTHENTICATION"
        private const val OPERATION_UPDATE_REMOTE_CONFIG = "UPDATE_REMOTE_CONFIG"
        private const val OPERATION_SET_STYLES = "SET_STYLES"
        private const val OPERATION_PAYMENT = "PAYMENT"
        private const val OPERATION_VOID_PAYMENT = "VOID_PAYMENT"
        private const val OPERATION_LAST_APPROVED_TRANSACTION = "LAST_APPROVED_TRANSACTION"
        private const val OPERATION_CALCULATE_INSTALLMENTS = "CALCULATE_INSTALLMENTS"
        private const val OPERATION_ABORT = "ABORT"
        private const val OPERATION_SERVICE_BUSY = "SERVICE_BUSY"
        private const val OPERATION_REPRINT_CUSTOMER_RECEIPT = "REPRINT_CUSTOMER_RECEIPT"
        private const val OPERATION_REPRINT_ESTABLISHMENT_RECEIPT = "REPRINT_ESTABLISHMENT_RECEIPT"
        private const val OPERATION_SET_PRINT_ACTION_LISTENER = "SET_PRINT_ACTION_LISTENER"
        private const val OPERATION_PRINT_ACTION = "PRINT_ACTION"
        private const val OPERATION_SEND_RECEIPT_SMS = "SEND_RECEIPT_SMS"
        private const val OPERATION_PRE_AUTO_CREATE = "PRE_AUTO_CREATE"
        private const val OPERATION_PRE_AUTO_KEYED_CREATE = "PRE_AUTO_KEYED_CREATE"
        private const val OPERATION_PRE_AUTO_EFFECTUATE = "PRE_AUTO_EFFECTUATE"
        private const val OPERATION_PRE_AUTO_QUERY = "PRE_AUTO_QUERY"
        private const val OPERATION_PRE_AUTO_KEYED_QUERY = "PRE_AUTO_KEYED_QUERY"
        private const val OPERATION_PRE_AUTO_LIST = "PRE_AUTO_LIST"
        private const val OPERATION_PRE_AUTO_CANCEL = "PRE_AUTO_CANCEL"
        private const val OPERATION_HAS_CAPABILITY = "HAS_CAPABILITY"
        private const val OPERATION_HAS_SOFTWARE_CAPABILITY = "HAS_SOFTWARE_CAPABILITY"
        private const val OPERATION_CARD_DATA = "CARD_DATA"

        /** One for the process, as the listener it serves is. */
        private var printActionReceiver: PlugPagPrintActionReceiver? = null
    }
}
