/*
 * PlugPag is driven against PaymentServiceStandIn, which setUp wires in for each test. The service
 * records every request bundle under its "PP_ACTION" value and answers according to its settings:
 * refusals, queued events, operation durations, printer status, cards and capabilities. Blocking
 * calls go through callFromWorker. Async calls report to a shared Recorder on the main looper,
 * which idleUntil keeps running until a condition holds. Samples from PlugPagWrapperSamplesKt run
 * against the same service, and their requests are checked too. Each test unbinds in tearDown.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper;

import static br.com.miralor.host.PaymentServiceStandIn.callFromWorker;
import static br.com.obnelia.pagseguro.samples.wrapper.PlugPagWrapperSamplesKt.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import br.com.miralor.host.PaymentServiceStandIn;
import br.com.miralor.host.PaymentServiceStandIn.Card;
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagCmdExchangeResult;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.*;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.onboarding.PlugPagServiceOnboarding;

@RunWith(RobolectricTestRunner.class)
public class PlugPagPaymentTest {
    /**
     * The service accepts only this activation code. Activating or deactivating with any other
     * code, such as "1234", returns -1.
     */
    private static final String CODE = "Seu Código de Ativação";

    /**
     * The Robolectric application is passed both to PlugPag and to the samples, so all of them
     * reach the same wired service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PaymentServiceStandIn service;
    private PlugPag plugPag;
    /**
     * One Recorder serves the whole test, and its lists keep growing. That is why each await asks
     * for the running total of callbacks, and get(i) reads the i-th callback since the start of
     * the test.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // The service is wired and given its activation code before PlugPag is created, so the new
        // PlugPag talks to this test's service.
        service = PaymentServiceStandIn.wire();
        service.setActivationCode(CODE);
        plugPag = new PlugPag(app);
    }

    @After
    public void tearDown() {
        // Unbinding after each test keeps one test's binding and waiting calls from reaching the
        // next.
        plugPag.unbindService();
    }

    /** Records what each listener is told, as "callback value". */
    static class Recorder implements PlugPagPaymentListener, PlugPagActivationListener, PlugPagIsActivatedListener,
            PlugPagSetStylesListener, PlugPagAbortListener, PlugPagLastTransactionListener,
            PlugPagInstallmentsListener, PlugPagPrinterListener, PlugPagNFCListener, PlugPagAPDUCmdExchangeListener,
            PlugPagPrintActionListener {
        /**
         * calls and values grow together, so the same index gives a callback's label and the
         * object it received.
         */
        final List<String> calls = new ArrayList<>();
        final List<Object> values = new ArrayList<>();

        private void record(String call, Object value) {
            calls.add(call);
            values.add(value);
        }

        /**
         * Several listener interfaces share the method names onSuccess and onError and differ only
         * in parameter type. Some labels are the same across them, such as "success " for both
         * payment and activation, so tests check the order of the list as well as its text.
         */
        public void onSuccess(PlugPagTransactionResult r) { record("success " + r.getResult(), r); }
        public void onError(PlugPagTransactionResult r) { record("error " + r.getErrorCode(), r); }
        public void onPrinterSuccess(PlugPagPrintResult r) { record("printed", r); }
        public void onPrinterError(PlugPagPrintResult r) { record("not printed " + r.getResult(), r); }
        public void onPaymentProgress(PlugPagEventData e) { record("progress " + e.getCustomMessage(), e); }
        public void onSuccess(PlugPagInitializationResult r) { record("success " + r.getResult(), r); }
        public void onError(PlugPagInitializationResult r) { record("error " + r.getResult(), r); }
        public void onActivationProgress(PlugPagEventData e) { record("progress " + e.getCustomMessage(), e); }
        public void onIsActivated(boolean activated) { record("activated " + activated, activated); }
        public void onSetStylesFinished(boolean set) { record("styles " + set, set); }
        public void onAbortRequested(boolean aborted) { record("abort " + aborted, aborted); }
        public void onError(String message) { record("error " + message, message); }
        public void onRequestedLastTransaction(PlugPagTransactionResult r) { record("last " + r.getTransactionCode(), r); }
        public void onCalculateInstallments(String[] list) { record("installments " + Arrays.toString(list), list); }
        public void onCalculateInstallmentsWithTotalAmount(PlugPagInstallment[] list) { record("totals", list); }
        public void onSuccess(PlugPagPrintResult r) { record("printed", r); }
        public void onError(PlugPagPrintResult r) { record("not printed " + r.getResult(), r); }
        public void onSuccess(PlugPagNFCResult r) { record("nfc " + r.getResult(), r); }
        public void onError(PlugPagNFCResult r) { record("nfc error " + r.getResult(), r); }
        public void onSuccess(PlugPagCmdExchangeResult r) { record("apdu", r); }
        public void onError(PlugPagCmdExchangeResult r) { record("apdu error", r); }
        public void onPrint(String phone, PlugPagTransactionResult r, OnFinishPlugPagPrintActions a) {
            record("receipt " + r.getTransactionCode(), r);
        }
        public void onError(PlugPagException e) { record("print error", e); }

        /** Idles the main looper until the listeners were told count times in all. */
        List<String> await(int count) {
            // This returns the live list, not a copy. It may already hold more than count entries,
            // which is why callers index into it.
            idleUntil(() -> calls.size() >= count);
            return calls;
        }
    }

    static void idleUntil(BooleanSupplier done) {
        // The deadline is 10 seconds of wall-clock time, not looper time, so a condition that
        // never becomes true fails the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // idle() runs only main-looper work that is already due and does not move the clock
            // forward. Work delayed by a service duration needs idleFor instead.
            shadowOf(Looper.getMainLooper()).idle();
            // Yielding lets worker threads move forward and post results between idle rounds.
            Thread.yield();
        }
    }

    private static <T> Future<T> startOnWorker(Callable<T> call) {
        // Each call gets a fresh single-thread executor. The returned Future lets the test keep
        // working while the call blocks.
        return Executors.newSingleThreadExecutor().submit(call);
    }

    private static void run(ThrowingRunnable call) throws Exception {
        // The void call is wrapped as a Callable that returns null, so callFromWorker can run it
        // and checked exceptions such as PlugPagException reach the test.
        callFromWorker(() -> { call.run(); return null; });
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    private PlugPagPaymentData payment(int type, int installmentType, int installments, boolean printReceipt) {
        // Every payment built here has amount 2000 and user reference "Venda 7". Tests assert
        // these exact values back from the request bundle and from the results.
        return new PlugPagPaymentData(type, 2000, installmentType, installments, "Venda 7", printReceipt, false, false);
    }

    private PlugPagPaymentData debit() {
        return payment(PlugPag.TYPE_DEBITO, PlugPag.INSTALLMENT_TYPE_A_VISTA, 1, false);
    }

    private long count(String operation) {
        // This counts every request with the given action since setUp, which lets a test wait for
        // a second request of the same kind.
        return service.getRequests().stream().filter(r -> operation.equals(r.getString("PP_ACTION"))).count();
    }

    private PlugPagTransactionResult pay(boolean printReceipt) throws Exception {
        // pay always makes a credit payment with seller installments in 5 parts. Only the receipt
        // flag changes between calls.
        return callFromWorker(() -> plugPag.doPayment(
                payment(PlugPag.TYPE_CREDITO, PlugPag.INSTALLMENT_TYPE_PARC_VENDEDOR, 5, printReceipt)));
    }

    @Test
    public void activationAndAuthenticationFollowTheCodeTheServiceTakes() throws Exception {
        // The sample's permission check passes because nothing has been refused yet.
        run(() -> checkPermissionPlugPagServiceSample(app));
        // refuseNext affects only the next CHECK_PERMISSION request. PlugPag turns that refusal
        // into a PlugPagException carrying the given error code.
        service.refuseNext("CHECK_PERMISSION", "NO_PERMISSION", "not allowed");
        try {
            run(plugPag::checkPermissionPlugPagService);
            fail("no PlugPagException");
        } catch (PlugPagException e) {
            assertEquals("NO_PERMISSION", e.getErrorCode());
        }

        // "1234" is not the accepted code. Activation returns -1 and does not authenticate, as the
        // next line shows.
        assertEquals(-1, callFromWorker(() -> plugPag.initializeAndActivatePinpad(new PlugPagActivationData("1234"))).getResult());
        assertFalse(callFromWorker(plugPag::isAuthenticated));
        // The sample activates with a code that must match CODE. Otherwise isAuthenticated would
        // stay false on the next line.
        run(() -> initializeAndActivatePinpadSample(app));
        assertTrue(callFromWorker(plugPag::isAuthenticated));
        run(() -> invalidateAuthenticationSample(app));
        // The check reads the service's own state, so invalidation must reach the service, not
        // just PlugPag.
        assertFalse(service.isAuthenticated());
        run(() -> updateRemoteConfigSample(app));
        assertTrue(service.lastRequest("UPDATE_REMOTE_CONFIG") != null);

        // The queued event is sent during the next operation, so the async activation reports it
        // as progress before its success.
        service.queueEvent(1, "Ativando");
        plugPag.doAsyncInitializeAndActivatePinpad(new PlugPagActivationData(CODE), recorder);
        // Waiting for both activation callbacks before asking isAuthenticated fixes the order of
        // the three recorded entries.
        recorder.await(2);
        plugPag.asyncIsAuthenticated(recorder);
        assertEquals(List.of("progress Ativando", "success 0", "activated true"), recorder.await(3));
        // Deactivating with the accepted code returns 0 and clears the service's authentication.
        assertEquals(0, callFromWorker(() -> plugPag.deactivate(new PlugPagActivationData(CODE))).getResult());
        assertFalse(service.isAuthenticated());
        plugPag.asyncDeactivate(new PlugPagActivationData("1234"), recorder);
        // The fourth callback, at index 3, is the refused deactivation reported through onError
        // with result -1.
        assertEquals("error -1", recorder.await(4).get(3));
    }

    @Test
    public void paymentsCarryTheirDataStylesLayoutAndEvents() throws Exception {
        run(() -> initializeAndActivatePinpadSample(app));
        run(() -> doPaymentDebitoAVistaSample(app));
        // lastRequest returns the most recent bundle with the PAYMENT action, here the debit
        // sample's.
        Bundle debit = service.lastRequest("PAYMENT");
        // The request carries type and amount as strings, installment type as an int, and
        // installment count as a char. That is why 1 and 5 are read with getChar.
        assertEquals(String.valueOf(PlugPag.TYPE_DEBITO), debit.getString("PP_PAYMENT_TYPE"));
        assertEquals("2000", debit.getString("PP_AMOUNT"));
        assertEquals(PlugPag.INSTALLMENT_TYPE_A_VISTA, debit.getInt("PP_INSTALLMENT_TYPE"));
        assertEquals(1, debit.getChar("PP_INSTALLMENTS"));
        // The payment sample sets 14 styles. The service keeps them as an array in the order
        // given.
        assertEquals(14, service.getStyles().length);
        assertEquals(16777216, service.getStyles()[13]);
        assertEquals("Título", service.getPrinterLayout()[0]);
        run(() -> doPaymentCreditoParceladoVendedorSample(app));
        assertEquals(PlugPag.INSTALLMENT_TYPE_PARC_VENDEDOR, service.lastRequest("PAYMENT").getInt("PP_INSTALLMENT_TYPE"));
        run(() -> doPaymentCreditoParceladoCompradorSample(app));
        assertEquals(PlugPag.INSTALLMENT_TYPE_PARC_COMPRADOR, service.lastRequest("PAYMENT").getInt("PP_INSTALLMENT_TYPE"));
        assertEquals(5, service.lastRequest("PAYMENT").getChar("PP_INSTALLMENTS"));

        List<PlugPagEventData> events = new ArrayList<>();
        // The event listener collects progress events from a blocking payment, which has no
        // per-call listener.
        plugPag.setEventListener(events::add);
        service.queueEvent(2, "Insira o cartão");
        // The card's brand is "VISA", and its BIN and other details come back on the result and
        // through getCardData.
        service.setPaymentCard("VISA", "411111", "1111", "MARIA");
        PlugPagTransactionResult approved = pay(false);
        assertEquals(List.of(new PlugPagEventData(2, "Insira o cartão")), events);
        assertEquals(0, approved.getResult());
        assertEquals("2000", approved.getAmount());
        assertEquals(PlugPag.TYPE_CREDITO, approved.getPaymentType());
        assertEquals(5, (int) approved.getInstallments());
        assertEquals("Venda 7", approved.getUserReference());
        assertEquals("VISA", approved.getCardBrand());
        // Each approved payment gets a new transaction code, so two payments never share one.
        assertFalse(approved.getTransactionCode().equals(pay(false).getTransactionCode()));

        // Printer status 0 lets the receipt print, so a payment with printReceipt true ends with
        // "printed" after "success 0".
        service.setPrinterStatus(0, "ok", null, 0);
        service.queueEvent(3, "Aprovada");
        plugPag.doAsyncPayment(payment(PlugPag.TYPE_DEBITO, PlugPag.INSTALLMENT_TYPE_A_VISTA, 1, true), recorder);
        assertEquals(List.of("progress Aprovada", "success 0", "printed"), recorder.await(3));
        // The 14 style values replace the ones the sample set, as the value 14 at index 13 shows.
        plugPag.asyncSetStyles(new PlugPagStyleData(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), recorder);
        assertEquals("styles true", recorder.await(4).get(3));
        assertEquals(14, service.getStyles()[13]);
    }

    @Test
    public void aDeclinedPaymentIsAnsweredWithItsErrorNotThrown() throws Exception {
        // A declined payment does not throw. The result carries -1 and the refusal's code and
        // message.
        service.refuseNext("PAYMENT", "DECLINED", "Transação negada");
        PlugPagTransactionResult declined = pay(false);
        assertEquals(-1, declined.getResult());
        assertEquals("DECLINED", declined.getErrorCode());
        assertEquals("Transação negada", declined.getMessage());
        service.refuseNext("PAYMENT", "DECLINED", "Transação negada");
        plugPag.doAsyncPayment(payment(PlugPag.TYPE_DEBITO, PlugPag.INSTALLMENT_TYPE_A_VISTA, 1, true), recorder);
        // An async payment reports the same refusal through onError, labelled with its error code.
        assertEquals(List.of("error DECLINED"), recorder.await(1));
        // Only approved payments count as the last transaction. After two declines, there is none
        // to return.
        assertEquals("NO_TRANSACTION", callFromWorker(plugPag::getLastApprovedTransaction).getErrorCode());
    }

    @Test
    public void installmentsAreWorkedOutFromTheAmountAndTheCount() throws Exception {
        // With a maximum of 3, the list has options for 1 to 3 installments.
        service.setMaxInstallments(3);
        // The amount is in cents. 2000 split 3 ways is 666.67, rounded up to 667, shown as "3x
        // 6,67".
        assertArrayEquals(new String[] {"1x 20,00", "2x 10,00", "3x 6,67"},
                callFromWorker(() -> plugPag.calculateInstallments("2000")));
        // The plain call sends no installment type. The by-type sample adds one.
        assertFalse(service.lastRequest("CALCULATE_INSTALLMENTS").containsKey("PP_INSTALLMENT_TYPE"));
        run(() -> calculateInstallmentsByTypeSample(app));
        assertEquals(PlugPag.INSTALLMENT_TYPE_PARC_VENDEDOR,
                service.lastRequest("CALCULATE_INSTALLMENTS").getInt("PP_INSTALLMENT_TYPE"));

        plugPag.asyncCalculateInstallments("2000", recorder);
        assertEquals("installments [1x 20,00, 2x 10,00, 3x 6,67]", recorder.await(2).get(0));
        // The totals callback carries a count, a per-installment value and a total. Here 3 × 667 =
        // 2001, one cent above the amount because of the rounding.
        assertEquals(new PlugPagInstallment(3, 667, 2001), ((PlugPagInstallment[]) recorder.values.get(1))[2]);
        plugPag.asyncCalculateInstallments("vinte", recorder);
        // An amount that is not a number arrives through onError(String), as the third callback
        // overall.
        assertEquals("error Not an amount: vinte", recorder.await(3).get(2));
    }

    @Test
    public void theLastApprovedTransactionIsReadBackAndVoidedOnce() throws Exception {
        PlugPagTransactionResult paid = pay(false);
        // The last approved transaction equals the paid result in every field compared by equals.
        assertEquals(paid, callFromWorker(plugPag::getLastApprovedTransaction));
        plugPag.asyncGetLastApprovedTransaction(recorder);
        assertEquals("last " + paid.getTransactionCode(), recorder.await(1).get(0));

        PlugPagVoidData voidData = new PlugPagVoidData(paid.getTransactionCode(), paid.getTransactionId(), false);
        PlugPagTransactionResult voided = callFromWorker(() -> plugPag.voidPayment(voidData));
        assertEquals(0, voided.getResult());
        // A void returns type "VOID" with the original transaction code.
        assertEquals("VOID", voided.getTypeTransaction());
        assertEquals(paid.getTransactionCode(), voided.getTransactionCode());
        // The same transaction cannot be voided twice. The second attempt returns
        // UNKNOWN_TRANSACTION.
        assertEquals("UNKNOWN_TRANSACTION", callFromWorker(() -> plugPag.voidPayment(voidData)).getErrorCode());
        // A matching code with a different id is also unknown, so a void has to match both the
        // code and the id.
        plugPag.doAsyncVoidPayment(new PlugPagVoidData(paid.getTransactionCode(), "other", false), recorder);
        assertEquals("error UNKNOWN_TRANSACTION", recorder.await(2).get(1));
    }

    @Test
    public void aRunningPaymentKeepsTheServiceBusyUntilItEndsOrIsAborted() throws Exception {
        // The payment lasts 5000 ms of looper time, so it keeps running until the looper is moved
        // forward or the payment is aborted.
        service.setDuration("PAYMENT", 5000);
        Future<PlugPagTransactionResult> running = startOnWorker(() -> plugPag.doPayment(debit()));
        // Busy is checked only after the request has reached the service, so the payment is known
        // to be running.
        idleUntil(() -> service.lastRequest("PAYMENT") != null);
        assertTrue(callFromWorker(plugPag::isServiceBusy));
        // Abort returns 0 when a payment is running, and that payment then ends with ABORTED.
        assertEquals(0, callFromWorker(plugPag::abort).getResult());
        idleUntil(running::isDone);
        assertEquals("ABORTED", running.get().getErrorCode());
        assertFalse(callFromWorker(plugPag::isServiceBusy));
        // With nothing running, abort returns -1, and the async form reports false.
        assertEquals(-1, callFromWorker(plugPag::abort).getResult());
        plugPag.asyncAbort(recorder);
        assertEquals(List.of("abort false"), recorder.await(1));

        running = startOnWorker(() -> plugPag.doPayment(debit()));
        idleUntil(() -> count("PAYMENT") == 2);
        // Moving the looper forward 5 seconds lets the second payment's full duration pass, so it
        // ends approved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(running::isDone);
        assertEquals(0, running.get().getResult());
    }

    @Test
    public void disposedListenersAreNotToldAndUnbindingEndsTheWait() throws Exception {
        service.setDuration("PAYMENT", 5000);
        plugPag.doAsyncPayment(debit(), recorder);
        idleUntil(() -> service.lastRequest("PAYMENT") != null);
        // disposeSubscriber detaches the recorder from the running async payment. When the payment
        // completes after 5 seconds, the recorder is not told.
        plugPag.disposeSubscriber();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        plugPag.asyncIsAuthenticated(recorder);
        // The only callback comes from the call made afterward, which also shows the disposed
        // payment reported nothing.
        assertEquals(List.of("activated false"), recorder.await(1));
        // The detached payment still completed on the service side and became the last approved
        // transaction.
        assertEquals(0, callFromWorker(plugPag::getLastApprovedTransaction).getResult());

        Future<PlugPagTransactionResult> waiting = startOnWorker(() -> plugPag.doPayment(debit()));
        idleUntil(() -> count("PAYMENT") == 2);
        // Unbinding while doPayment blocks ends the call with an exception instead of leaving it
        // waiting. The message is checked through the ExecutionException cause.
        unbindServiceSample(app);
        plugPag.unbindService();
        try {
            waiting.get();
            fail("no PlugPagException");
        } catch (ExecutionException e) {
            assertEquals("The payment service was unbound", e.getCause().getMessage());
        }
    }

    @Test
    public void receiptsArePrintedSentOrHandedToThePrintActionListener() throws Exception {
        // With no transaction yet, there is nothing to reprint, so the result is -1.
        assertEquals(-1, callFromWorker(plugPag::reprintCustomerReceipt).getResult());
        PlugPagTransactionResult paid = pay(false);
        run(() -> reprintCustomerReceiptSample(app));
        run(() -> reprintStablishmentReceiptSample(app));
        String code = paid.getTransactionCode();
        // Each reprint is recorded with its receipt kind and the last transaction's code.
        assertEquals(List.of("customer " + code, "establishment " + code), service.getPrintedReceipts());
        // Printer status 3 makes printing fail, so the failure is reported with result 3.
        service.setPrinterStatus(3, "sem papel", null, 0);
        plugPag.asyncReprintEstablishmentReceipt(recorder);
        assertEquals(List.of("not printed 3"), recorder.await(1));
        // Once set, the printer listener also hears about receipts printed by a blocking payment
        // with printReceipt true.
        plugPag.setPrinterListener(recorder);
        pay(true);
        assertEquals("not printed 3", recorder.await(2).get(1));

        run(() -> sendReceiptSMSSample(app));
        run(() -> plugPag.sendReceiptSMS(new PlugPagReceiptSMSData("81999990000", code)));
        // Both SMS requests carry the phone number and code given to them.
        assertEquals(List.of("81999990000 " + code), service.getSentReceipts());

        service.setPrinterStatus(0, "ok", null, 0);
        // The sample's print-action listener answers the receipt with four actions, which the
        // service records in order. The receipt is printed and sent by SMS using the handed-over
        // transaction's code.
        run(() -> setPrintActionListenerSample(app));
        PlugPagTransactionResult handedOver = pay(true);
        idleUntil(() -> service.getPrintActions().size() == 4);
        assertEquals(List.of("1", "2", "3", "4 Número de telefone do destinatário"), service.getPrintActions());
        assertEquals("customer " + handedOver.getTransactionCode(), service.getPrintedReceipts().get(2));
        assertEquals("Número de telefone do destinatário " + handedOver.getTransactionCode(),
                service.getSentReceipts().get(1));
        doPrintActionSample(app);
        doPrintActionSMSSample(app);
        // The two action samples add two more actions. Their order is not fixed, so containsAll is
        // used instead of a list comparison.
        idleUntil(() -> service.getPrintActions().size() == 6);
        assertTrue(service.getPrintActions().containsAll(List.of("3", "3 Número de telefone do destinatário.")));
    }

    @Test
    public void eachReceiptReachesThePrintActionListenerOnceUntilUnbound() throws Exception {
        run(() -> plugPag.setPrintActionListener(recorder));
        // A second PlugPag registers the same recorder, yet the receipt reaches it only once.
        run(() -> new PlugPag(app).setPrintActionListener(recorder));
        String code = pay(true).getTransactionCode();
        shadowOf(Looper.getMainLooper()).idle();
        // After unbindServiceSample, the next receipt reaches no print-action listener, so the
        // recorded list keeps one entry.
        unbindServiceSample(app);
        pay(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("receipt " + code), recorder.calls);
    }

    @Test
    public void preAuthorisationsAreCreatedQueriedEffectuatedAndCancelled() throws Exception {
        run(() -> doPreAutoCreateSample(app));
        run(() -> doPreAutoKeyingCreateAVistaSample(app));
        List<PlugPagTransactionResult> open = callFromWorker(plugPag::getPreAutoList).getTransactions();
        // The two sample pre-authorisations are both open, the card one first and the keyed one
        // second.
        assertEquals(2, open.size());
        PlugPagTransactionResult card = open.get(0);
        PlugPagTransactionResult keyed = open.get(1);
        assertEquals(5, (int) card.getInstallments());

        // The query is matched on the card pre-authorisation's date and transaction code.
        PlugPagPreAutoQueryData cardQuery = new PlugPagPreAutoQueryData(2000, PlugPag.INSTALLMENT_TYPE_A_VISTA, 1,
                "4111", "123", "12/30", card.getDate(), card.getTransactionCode());
        assertEquals(card, callFromWorker(() -> plugPag.getPreAutoData(cardQuery)));
        // The keyed lookup does not find a card pre-authorisation, so each kind is searched
        // separately.
        assertEquals("UNKNOWN_PRE_AUTO", callFromWorker(() -> plugPag.getKeyedInPreAutoData(cardQuery)).getErrorCode());
        PlugPagPreAutoQueryData keyedQuery = new PlugPagPreAutoQueryData(2000, PlugPag.INSTALLMENT_TYPE_A_VISTA, 1,
                "4111", "123", "12/30", keyed.getDate(), keyed.getTransactionCode());
        assertEquals(keyed, callFromWorker(() -> plugPag.getKeyedInPreAutoData(keyedQuery)));

        PlugPagTransactionResult effectuated = callFromWorker(() -> plugPag.doEffectuatePreAuto(new PlugPagEffectuatePreAutoData(
                1500, "Venda 8", false, card.getTransactionId(), card.getTransactionCode())));
        // Effectuating 1500 of an original 2000 keeps both amounts on the result.
        assertEquals("1500", effectuated.getAmount());
        assertEquals("2000", effectuated.getPreAutoOriginalAmount());
        // The effectuated pre-authorisation becomes the last approved transaction.
        assertEquals(effectuated, callFromWorker(plugPag::getLastApprovedTransaction));

        assertEquals(0, callFromWorker(() -> plugPag.doPreAutoCancel(keyed.getTransactionId(), keyed.getTransactionCode())).getResult());
        // Cancelling works once. A second cancel returns -1.
        assertEquals(-1, callFromWorker(() -> plugPag.doPreAutoCancel(keyed.getTransactionId(), keyed.getTransactionCode())).getResult());
        // The list is empty, so both the effectuated and the cancelled pre-authorisations have
        // left it.
        assertTrue(callFromWorker(plugPag::getPreAutoList).getTransactions().isEmpty());
    }

    @Test
    public void terminalDataAndCapabilitiesComeFromTheServiceAndTheDevice() throws Exception {
        service.addCapability(6);
        assertTrue(callFromWorker(() -> plugPag.hasCapability(6)));
        // Hardware capabilities come from the service. 6 was added and 7 was not.
        assertFalse(callFromWorker(() -> plugPag.hasCapability(7)));
        int activate = PlugPagCommandKt.value(PlugPagCommand.OPERATION_ACTIVATE);
        int remoteConfig = PlugPagCommandKt.value(PlugPagCommand.OPERATION_MODE_REMOTECFG);
        service.addSoftwareCapability(activate, remoteConfig);
        assertTrue(callFromWorker(() -> plugPag.hasSoftwareCapability(activate)));
        assertTrue(callFromWorker(() -> plugPag.hasSoftwareCapability(activate, remoteConfig)));
        // The service holds the pair as added. One argument matches only the first value of the
        // pair, so (activate, activate) and remoteConfig on its own both return false.
        assertFalse(callFromWorker(() -> plugPag.hasSoftwareCapability(activate, activate)));
        assertFalse(callFromWorker(() -> plugPag.hasSoftwareCapability(remoteConfig)));

        // With no card set, getCardData returns NO_CARD.
        assertEquals("NO_CARD", callFromWorker(plugPag::getCardData).getErrorCode());
        service.setPaymentCard("MASTERCARD", "522222", "2222", "JOSE");
        assertEquals("522222", callFromWorker(plugPag::getCardData).getBin());

        // The serial number and model are read from the device's system property and Build, not
        // from the service.
        ShadowSystemProperties.override("ro.serialno", "SN-1234");
        ShadowBuild.setModel("A50");
        assertEquals("SN-1234", plugPag.getSerialNumber());
        assertEquals("A50", plugPag.getModel());

        // Both packages must be installed before onboarding can be started.
        for (String packageName : List.of(PlugPagServiceOnboarding.ONBOARDING_PACKAGE_NAME, PlugPag.SERVICE_PACKAGE_NAME)) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        startOnBoardingSample(app);
        Intent onboarding = shadowOf(app).getNextStartedActivity();
        assertEquals(PlugPagServiceOnboarding.ONBOARDING_CLASS_NAME, onboarding.getComponent().getClassName());
        // The onboarding intent targets the onboarding class and carries the app name extra.
        assertTrue(onboarding.hasExtra("PP_APP_NAME"));
    }

    @Test
    public void asyncNfcCallsTellTheirListeners() throws Exception {
        // No card has been set, so the read fails with -1 through onError.
        plugPag.asyncReadNFC(new PlugPagNearFieldCardData(), recorder);
        assertEquals(List.of("nfc error -1"), recorder.await(1));

        service.setCard(new Card(NFCData.ONLY_M, (byte) 1, new byte[] {1, 2}, null));
        // The service answers the command bytes {0, 1} with {0x90, 0}.
        service.setApduAnswer(new byte[] {0, 1}, new byte[] {(byte) 0x90, 0});
        PlugPagNearFieldCardData write = new PlugPagNearFieldCardData();
        // Start and end slot both 4, so only slot 4 is written.
        write.setStartSlot(4);
        write.setEndSlot(4);
        write.getSlots()[4].put(NFCData.NFC_DATA, new byte[] {7, 7});
        plugPag.asyncWriteNFC(write, recorder);
        assertEquals("nfc 0", recorder.await(2).get(1));
        plugPag.asyncReadNFC(write, recorder);
        recorder.await(3);
        // The read returns slot 4's data as a hex string: bytes {7, 7} read as "0707".
        assertEquals("0707", ((PlugPagNFCResult) recorder.values.get(2)).getSlots()[4].get("data"));
        plugPag.asyncAbortNFC(recorder);
        // No NFC operation is running, so the abort reports false.
        assertEquals("abort false", recorder.await(4).get(3));
        plugPag.doAsyncApduCommand(new byte[] {0, 1}, 5, recorder);
        assertEquals("apdu", recorder.await(5).get(4));
        // The result carries the service's answer bytes for the command sent.
        assertArrayEquals(new byte[] {(byte) 0x90, 0}, ((PlugPagCmdExchangeResult) recorder.values.get(4)).getCmd());
        doAsyncApduCommandSample(app);
        idleUntil(() -> count("NFC_APDU_COMMAND") == 2);
        // The sample's APDU command goes out with empty input data.
        assertArrayEquals(new byte[0], service.lastRequest("NFC_APDU_COMMAND").getByteArray("PP_PAUC_IN_DATA"));
    }

    @Test
    public void abortNfcEndsTheRunningReadAndSaysWhetherThereWasOne() throws Exception {
        service.setCard(new Card(NFCData.ONLY_M, (byte) 1, new byte[] {1, 2}, null));
        // The read lasts 5000 ms of looper time, so it is still running when abortNFC is called.
        service.setDuration("NFC_READ", 5000);
        plugPag.asyncReadNFC(new PlugPagNearFieldCardData(), recorder);
        idleUntil(() -> service.lastRequest("NFC_READ") != null);
        assertEquals(0, callFromWorker(plugPag::abortNFC).getResult());
        // The aborted read reports to its listener as an NFC error with result -1.
        assertEquals(List.of("nfc error -1"), recorder.await(1));
        // With no read left running, abortNFC returns -1.
        assertEquals(-1, callFromWorker(plugPag::abortNFC).getResult());
    }
}
