/*
 * Stands in for the terminal's payment service that the payment wrapper (PlugPag) binds and
 * messages. Each request arrives on the service's Messenger with the operation under PP_ACTION;
 * the service answers on the request's replyTo with a pre-operation Intent, the events queued
 * with queueEvent, and a post-operation Intent carrying the answer. Each answer is worked out from
 * the request and from what the caller set beforehand (user profile, NFC card, APDU answers,
 * printer status, errors), and every request is recorded. NFC reads and writes need each block's
 * key.
 * The payment side keeps what the operations leave: activation, styles, transactions (payments,
 * voids, pre-authorisations with new codes), receipts printed and sent, print actions. An
 * operation given a duration answers only once that time has passed on the main looper, and
 * the service is busy, and can abort it (the NFC abort only NFC operations), until then.
 */
package br.com.miralor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jalrarix.sdk4.libbasebinder.HexUtils;

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.receivers.PlugPagPrintActionReceiver;

public class PaymentServiceStandIn extends Service {
    static final String ACTION_PRE_OPERATION = "br.com.obnelia.pagseguro.PLUG_PAG_PRE_OPERATION_ACTION";
    static final String ACTION_POST_OPERATION = "br.com.obnelia.pagseguro.PLUG_PAG_POST_OPERATION_ACTION";
    static final String ACTION_UPDATE = "br.com.obnelia.pagseguro.PLUG_PAG_UPDATE_ACTION";
    static final String PP_ACTION = "PP_ACTION";
    static final String PP_RESULT = "PP_RESULT";
    static final String PP_NFC_RESULT = "PP_NFC_RESULT";
    static final int SLOT_COUNT = 64;
    static final int BLOCK_SIZE = 16;

    /** Answers one operation: reads the request and fills the answer, or throws a Refusal. */
    public interface Operation {
        void answer(Bundle request, Bundle answer);
    }

    /** An error answer: PP_RESULT -1 with an error code and a message. */
    public static class Refusal extends RuntimeException {
        final String code;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An NFC card in the reader's field: its type, id, serial number, and blocks with their keys. */
    public static class Card {
        final int type;
        final byte cid;
        final byte[] serialNumber;
        final byte[] other;
        final Map<Integer, byte[]> blocks = new HashMap<>();
        final Map<Integer, byte[]> keys = new HashMap<>();

        public Card(int type, byte cid, byte[] serialNumber, byte[] other) {
            this.type = type;
            this.cid = cid;
            this.serialNumber = serialNumber;
            this.other = other;
        }

        public Card block(int block, byte[] data) {
            blocks.put(block, data);
            return this;
        }

        /** Sets a block's key; a block with none takes six 0xFF bytes. */
        public Card key(int block, byte[] key) {
            keys.put(block, key);
            return this;
        }

        public byte[] block(int block) {
            return blocks.getOrDefault(block, new byte[BLOCK_SIZE]);
        }

        byte[] key(int block) {
            return keys.getOrDefault(block, new byte[] {-1, -1, -1, -1, -1, -1});
        }
    }

    private final Map<String, Operation> operations = new HashMap<>();
    private final Map<String, Refusal> refusals = new HashMap<>();
    private final List<Bundle> requests = new ArrayList<>();
    private final List<Bundle> events = new ArrayList<>();
    private final Bundle userProfile = new Bundle();
    private final Map<String, byte[]> apduAnswers = new HashMap<>();
    private final List<String> printedFiles = new ArrayList<>();
    private Card card;
    private int printerResult;
    private String printerMessage;
    private String printerErrorCode;
    private int printerStep;
    private boolean nfcStarted;
    private int ledColors;

    /** An operation whose answer waits for its duration to pass. */
    private static class Running {
        final Messenger replyTo;
        final String operation;
        Runnable finish;

        Running(Messenger replyTo, String operation) {
            this.replyTo = replyTo;
            this.operation = operation;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> durations = new HashMap<>();
    private final List<Running> running = new ArrayList<>();
    private String activationCode;
    private boolean authenticated;
    private int[] styles;
    private String[] printerLayout;
    private final Bundle paymentCard = new Bundle();
    private int maxInstallments = 1;
    private final List<Integer> capabilities = new ArrayList<>();
    private final Map<Integer, List<Integer>> softwareCapabilities = new HashMap<>();
    private final Map<String, Bundle> transactions = new LinkedHashMap<>();
    private Bundle lastApproved;
    private final Map<String, Bundle> preAutos = new LinkedHashMap<>();
    private final List<String> printedReceipts = new ArrayList<>();
    private final List<String> sentReceipts = new ArrayList<>();
    private final List<String> printActions = new ArrayList<>();
    private boolean printActionListener;
    private Bundle printActionTransaction;
    private int sequence;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            receive(msg);
        }
    });

    public PaymentServiceStandIn() {
        operations.put("GET_USER_DATA", (request, answer) -> answer.putAll(userProfile));
        operations.put("PRINT_FROM_FILE", this::printFromFile);
        operations.put("REBOOT", (request, answer) -> { });
        operations.put("BEEP", (request, answer) -> { });
        operations.put("SET_LED", (request, answer) -> ledColors = request.getInt("PP_LED_TYPE"));
        operations.put("NFC_INFOS", this::cardInfos);
        operations.put("NFC_DETECT_CARD_DIRECTLY", this::cardInfos);
        operations.put("NFC_READ", keyed("PP_NFC_PWD_SLOTS", this::readSlots));
        operations.put("NFC_READ_DIRECTLY", this::readSlots);
        operations.put("NFC_WRITE", keyed("PP_NFC_SLOTS", (request, answer) -> {
            writeSlots(request, "PP_NFC_SLOTS");
            readSlots(request, answer);
        }));
        operations.put("NFC_WRITE_DIRECTLY", (request, answer) -> writeSlots(request, "PP_NFC_SLOTS"));
        operations.put("NFC_ABORT", (request, answer) -> answer.putInt(PP_NFC_RESULT, abort("NFC_") ? 0 : -1));
        operations.put("NFC_START_DIRECTLY", (request, answer) -> nfcStarted = true);
        operations.put("NFC_STOP_DIRECTLY", (request, answer) -> nfcStarted = false);
        operations.put("NFC_AUTH_DIRECTLY", (request, answer) -> answer.putInt(PP_NFC_RESULT,
                authenticates(request) ? 0 : -1));
        operations.put("NFC_JUST_AUTH_DIRECTLY", (request, answer) -> answer.putInt(PP_NFC_RESULT,
                authenticates(request) && Arrays.equals(card.serialNumber,
                        request.getByteArray("PP_NFC_CARD_SERIAL_NUMBER")) ? 0 : -1));
        operations.put("NFC_DETECT_REMOVE_DIRECTLY", (request, answer) -> card = null);
        operations.put("NFC_APDU_COMMAND", this::apdu);

        operations.put("CHECK_PERMISSION", (request, answer) -> { });
        operations.put("ACTIVATE", (request, answer) -> {
            checkActivationCode(request);
            authenticated = true;
        });
        operations.put("DEACTIVATE", (request, answer) -> {
            checkActivationCode(request);
            authenticated = false;
        });
        operations.put("IS_AUTHENTICATED", (request, answer) -> answer.putBoolean("PP_AUTHENTICATED", authenticated));
        operations.put("INVALIDATE_AUTHENTICATION", (request, answer) -> authenticated = false);
        operations.put("UPDATE_REMOTE_CONFIG", (request, answer) -> { });
        operations.put("SET_STYLES", (request, answer) -> styles = request.getIntArray("PP_STYLE_DATA"));
        operations.put("PAYMENT", this::pay);
        operations.put("VOID_PAYMENT", this::voidPayment);
        operations.put("LAST_APPROVED_TRANSACTION", (request, answer) ->
                answer.putAll(require(lastApproved, "NO_TRANSACTION", "No approved transaction")));
        operations.put("CALCULATE_INSTALLMENTS", this::installments);
        operations.put("ABORT", (request, answer) -> {
            if (!abort("")) {
                throw new Refusal("NOTHING_TO_ABORT", "No operation is running");
            }
        });
        operations.put("SERVICE_BUSY", (request, answer) -> answer.putBoolean("PP_SERVICE_BUSY", !running.isEmpty()));
        operations.put("REPRINT_CUSTOMER_RECEIPT", (request, answer) -> printReceipt("customer", lastApproved, answer));
        operations.put("REPRINT_ESTABLISHMENT_RECEIPT", (request, answer) ->
                printReceipt("establishment", lastApproved, answer));
        operations.put("SET_PRINT_ACTION_LISTENER", (request, answer) ->
                printActionListener = request.getBoolean("PP_PRINT_ACTION_LISTENER"));
        operations.put("PRINT_ACTION", this::printAction);
        operations.put("SEND_RECEIPT_SMS", (request, answer) -> sendReceipt(request.getString("PP_PHONE_NUMBER"),
                require(transactions.get(request.getString("PP_TRANSACTION_CODE")), "UNKNOWN_TRANSACTION",
                        "No such transaction")));
        operations.put("PRE_AUTO_CREATE", (request, answer) -> answer.putAll(createPreAuto(request, "PRE_AUTO")));
        operations.put("PRE_AUTO_KEYED_CREATE", (request, answer) ->
                answer.putAll(createPreAuto(request, "PRE_AUTO_KEYED")));
        operations.put("PRE_AUTO_QUERY", (request, answer) -> answer.putAll(findPreAuto(request, "PRE_AUTO")));
        operations.put("PRE_AUTO_KEYED_QUERY", (request, answer) ->
                answer.putAll(findPreAuto(request, "PRE_AUTO_KEYED")));
        operations.put("PRE_AUTO_EFFECTUATE", this::effectuatePreAuto);
        operations.put("PRE_AUTO_LIST", (request, answer) ->
                answer.putParcelableArrayList("PP_PRE_AUTO_LIST", new ArrayList<>(preAutos.values())));
        operations.put("PRE_AUTO_CANCEL", (request, answer) -> {
            Bundle preAuto = findTransaction(preAutos, request);
            preAutos.remove(preAuto.getString("PP_TRANSACTION_CODE"));
            answer.putAll(preAuto);
            answer.putString("PP_TYPE_TRANSACTION", "PRE_AUTO_CANCELLED");
        });
        operations.put("HAS_CAPABILITY", (request, answer) ->
                answer.putBoolean("PP_HAS_CAPABILITY", capabilities.contains(request.getInt("PP_CAPABILITY"))));
        operations.put("HAS_SOFTWARE_CAPABILITY", (request, answer) -> {
            List<Integer> modes = softwareCapabilities.get(request.getInt("PP_SOFTWARE_OPERATION"));
            answer.putBoolean("PP_HAS_CAPABILITY", modes != null && (!request.containsKey("PP_SOFTWARE_MODE")
                    || modes.contains(request.getInt("PP_SOFTWARE_MODE"))));
        });
        operations.put("CARD_DATA", (request, answer) ->
                answer.putAll(require(paymentCard.isEmpty() ? null : paymentCard, "NO_CARD", "No card in the reader")));
    }

    /**
     * Creates the service and wires it under Robolectric as the service PlugPag binds.
     */
    public static PaymentServiceStandIn wire() {
        PaymentServiceStandIn service = Robolectric.setupService(PaymentServiceStandIn.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlugPag.SERVICE_ACTION).setPackage(PlugPag.SERVICE_PACKAGE_NAME),
                new ComponentName(PlugPag.SERVICE_PACKAGE_NAME, PaymentServiceStandIn.class.getName()),
                service.onBind(null));
        return service;
    }

    /**
     * Runs a blocking wrapper call on a worker thread while this (main) thread idles the main
     * looper, through which the answers come; gives its result or rethrows what it threw.
     */
    public static <T> T callFromWorker(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = worker.submit(call);
            long deadline = System.currentTimeMillis() + 10_000;
            while (!future.isDone()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new TimeoutException("the call did not finish");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return future.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            worker.shutdownNow();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** Adds or replaces the answer to an operation. */
    public void setOperation(String operation, Operation answer) {
        operations.put(operation, answer);
    }

    /** The next request for the operation gets an error answer with this code and message. */
    public void refuseNext(String operation, String errorCode, String message) {
        refusals.put(operation, new Refusal(errorCode, message));
    }

    /** Sends an event (PP_ACTION code and message) during the next operation. */
    public void queueEvent(int code, String message) {
        Bundle event = new Bundle();
        event.putInt(PP_ACTION, code);
        event.putString("PP_ACTION_UPDATE_MESSAGE", message);
        events.add(event);
    }

    public void setUserProfile(String city, String address, String cnpjCpf, String complement,
            String name, String nickname, String federationUnit, String email) {
        userProfile.putString("PP_USER_PROFILE_DATA_CITY", city);
        userProfile.putString("PP_USER_PROFILE_DATA_ADDRESS", address);
        userProfile.putString("PP_USER_PROFILE_DATA_CNPJ_CPF", cnpjCpf);
        userProfile.putString("PP_USER_PROFILE_DATA_COMPLEMENT", complement);
        userProfile.putString("PP_USER_PROFILE_DATA_NAME", name);
        userProfile.putString("PP_USER_PROFILE_DATA_FANTASY_NICKNAME", nickname);
        userProfile.putString("PP_USER_PROFILE_DATA_FEDERATION_UNIT", federationUnit);
        userProfile.putString("PP_USER_PROFILE_DATA_EMAIL", email);
    }

    /** Puts a card in the reader's field (null takes it away). */
    public void setCard(Card card) {
        this.card = card;
    }

    public Card getCard() {
        return card;
    }

    /** The card's answer to an APDU command. */
    public void setApduAnswer(byte[] command, byte[] answer) {
        apduAnswers.put(HexUtils.toHexString(command), answer);
    }

    /** The printer's result code, message, error code and step for the files printed next. */
    public void setPrinterStatus(int result, String message, String errorCode, int step) {
        printerResult = result;
        printerMessage = message;
        printerErrorCode = errorCode;
        printerStep = step;
    }

    /** The activation code that activates and deactivates the terminal. */
    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    /** The operation answers once this many milliseconds have passed on the main looper. */
    public void setDuration(String operation, long millis) {
        durations.put(operation, millis);
    }

    /** The card that payments read, and that the card data gives. */
    public void setPaymentCard(String brand, String bin, String holder, String holderName) {
        paymentCard.putString("PP_CARD_BRAND", brand);
        paymentCard.putString("PP_CARD_BIN", bin);
        paymentCard.putString("PP_CARD_HOLDER", holder);
        paymentCard.putString("PP_CARD_HOLDER_NAME", holderName);
    }

    /** Installments are offered from 1 to this count. */
    public void setMaxInstallments(int maxInstallments) {
        this.maxInstallments = maxInstallments;
    }

    public void addCapability(int capability) {
        capabilities.add(capability);
    }

    /** The software can do the operation in these modes. */
    public void addSoftwareCapability(int operation, Integer... modes) {
        softwareCapabilities.put(operation, Arrays.asList(modes));
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public int[] getStyles() {
        return styles;
    }

    public String[] getPrinterLayout() {
        return printerLayout;
    }

    /** Each receipt printed: its copy and its transaction code. */
    public List<String> getPrintedReceipts() {
        return printedReceipts;
    }

    /** Each receipt sent: the phone number and the transaction code. */
    public List<String> getSentReceipts() {
        return sentReceipts;
    }

    /** Each print action: its code, and the phone number when one came. */
    public List<String> getPrintActions() {
        return printActions;
    }

    public List<Bundle> getRequests() {
        return requests;
    }

    /** The last request for the operation, or null. */
    public Bundle lastRequest(String operation) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (operation.equals(requests.get(i).getString(PP_ACTION))) {
                return requests.get(i);
            }
        }
        return null;
    }

    public List<String> getPrintedFiles() {
        return printedFiles;
    }

    public boolean isNfcStarted() {
        return nfcStarted;
    }

    public int getLedColors() {
        return ledColors;
    }

    private void receive(Message msg) {
        Bundle request = new Bundle(msg.getData());
        requests.add(request);
        String operation = request.getString(PP_ACTION);
        Messenger replyTo = msg.replyTo;

        Bundle pre = new Bundle();
        pre.putString(PP_ACTION, operation);
        reply(replyTo, ACTION_PRE_OPERATION, pre);
        for (Bundle event : events) {
            reply(replyTo, ACTION_UPDATE, event);
        }
        events.clear();

        Long duration = durations.get(operation);
        if (duration == null) {
            reply(replyTo, ACTION_POST_OPERATION, answer(operation, request));
            return;
        }
        Running operationRunning = new Running(replyTo, operation);
        operationRunning.finish = () -> {
            running.remove(operationRunning);
            reply(replyTo, ACTION_POST_OPERATION, answer(operation, request));
        };
        running.add(operationRunning);
        mainHandler.postDelayed(operationRunning.finish, duration);
    }

    private Bundle answer(String operation, Bundle request) {
        Bundle answer = new Bundle();
        answer.putInt(PP_RESULT, 0);
        try {
            Refusal refusal = refusals.remove(operation);
            if (refusal != null) {
                throw refusal;
            }
            Operation handler = operations.get(operation);
            if (handler == null) {
                throw new Refusal("UNKNOWN_OPERATION", "Unknown operation " + operation);
            }
            handler.answer(request, answer);
        } catch (Refusal refusal) {
            answer.clear();
            answer.putInt(PP_RESULT, -1);
            answer.putString("PP_ERROR_CODE", refusal.code);
            answer.putString("PP_MESSAGE", refusal.getMessage());
        }
        return answer;
    }

    private static void reply(Messenger replyTo, String action, Bundle extras) {
        Message message = Message.obtain();
        message.obj = new Intent(action).putExtras(extras);
        try {
            replyTo.send(message);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private Card requireCard(Bundle request) {
        if (card == null) {
            throw new Refusal("NFC_NO_CARD", "No card in the field");
        }
        if (request.containsKey("PP_NFC_CARD_TYPE") && request.getInt("PP_NFC_CARD_TYPE") != 0
                && request.getInt("PP_NFC_CARD_TYPE") != card.type) {
            throw new Refusal("NFC_CARD_TYPE", "The card is of type " + card.type);
        }
        return card;
    }

    private void cardInfos(Bundle request, Bundle answer) {
        Card card = requireCard(request);
        answer.putInt(PP_NFC_RESULT, 0);
        answer.putByte("PP_NFC_CARD_TYPE", (byte) card.type);
        answer.putByte("PP_NFC_CID", card.cid);
        answer.putByteArray("PP_NFC_OTHER", card.other);
        answer.putSerializable("PP_NFC_CARD_SERIAL_NUMBER", card.serialNumber);
    }

    /** Answers each block of the range as hex under "data", in a 64-slot array. */
    @SuppressWarnings("unchecked")
    private void readSlots(Bundle request, Bundle answer) {
        Card card = requireCard(request);
        int start = request.getInt("PP_NFC_START_SLOT");
        int end = request.getInt("PP_NFC_END_SLOT");
        HashMap<String, String>[] slots = new HashMap[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = new HashMap<>();
        }
        for (int i = start; i <= end; i++) {
            slots[i].put("data", HexUtils.toHexString(card.block(i)));
        }
        answer.putInt("PP_NFC_START_SLOT", start);
        answer.putInt("PP_NFC_END_SLOT", end);
        answer.putSerializable("PP_NFC_SLOTS", slots);
        answer.putInt(PP_NFC_RESULT, 0);
    }

    @SuppressWarnings("unchecked")
    private void writeSlots(Bundle request, String key) {
        Card card = requireCard(request);
        HashMap<String, byte[]>[] slots = (HashMap<String, byte[]>[]) request.getSerializable(key);
        for (int i = request.getInt("PP_NFC_START_SLOT"); i <= request.getInt("PP_NFC_END_SLOT"); i++) {
            card.block(i, slots[i].get("data"));
        }
    }

    /** Runs the operation if each block of the range comes with its key ("pwd" of its slot); else NFC result -1. */
    @SuppressWarnings("unchecked")
    private Operation keyed(String slotsKey, Operation operation) {
        return (request, answer) -> {
            HashMap<String, byte[]>[] slots = (HashMap<String, byte[]>[]) request.getSerializable(slotsKey);
            for (int i = request.getInt("PP_NFC_START_SLOT"); i <= request.getInt("PP_NFC_END_SLOT"); i++) {
                if (!Arrays.equals(requireCard(request).key(i), slots[i].get("pwd"))) {
                    answer.putInt(PP_NFC_RESULT, -1);
                    return;
                }
            }
            operation.answer(request, answer);
        };
    }

    private boolean authenticates(Bundle request) {
        return Arrays.equals(requireCard(request).key(request.getInt("PP_NFC_START_SLOT")),
                request.getByteArray("PP_NFC_PWD_SLOTS"));
    }

    /** Answers the APDU set for the command, cut to the length asked for. */
    private void apdu(Bundle request, Bundle answer) {
        requireCard(request);
        byte[] response = apduAnswers.get(HexUtils.toHexString(request.getByteArray("PP_PAUC_IN_DATA")));
        if (response == null) {
            throw new Refusal("NFC_APDU", "The card does not answer this command");
        }
        answer.putByteArray("PP_CMD_EXCHANGE_BYTE_ARRAY",
                Arrays.copyOf(response, Math.min(response.length, request.getInt("PP_PUI_REC_LEN"))));
    }

    private void printFromFile(Bundle request, Bundle answer) {
        String path = request.getString("PP_PRINTER_PATH");
        if (path == null || !new File(path).isFile()) {
            throw new Refusal("PRINTER_FILE", "No file at " + path);
        }
        printedFiles.add(path);
        answer.putInt("PP_PRINTER_RESULT", printerResult);
        answer.putString("PP_PRINTER_MESSAGE", printerMessage);
        answer.putString("PP_PRINTER_ERROR_CODE", printerErrorCode);
        answer.putInt("PP_PRINTER_STEP", printerStep);
    }

    private static Bundle require(Bundle found, String errorCode, String message) {
        if (found == null) {
            throw new Refusal(errorCode, message);
        }
        return found;
    }

    private void checkActivationCode(Bundle request) {
        if (activationCode == null || !activationCode.equals(request.getString("PP_ACTIVATION_CODE"))) {
            throw new Refusal("ACTIVATION_CODE", "Wrong activation code");
        }
    }

    /** A new transaction of the request's amount, type, installments and reference. */
    private Bundle newTransaction(Bundle request, String type) {
        sequence++;
        Date now = new Date(System.currentTimeMillis());
        Bundle transaction = new Bundle(paymentCard);
        transaction.putInt(PP_RESULT, 0);
        transaction.putString("PP_TRANSACTION_CODE", String.format(Locale.ROOT, "%010d", sequence));
        transaction.putString("PP_TRANSACTION_ID", "ID" + String.format(Locale.ROOT, "%08d", sequence));
        transaction.putString("PP_HOST_NSU", String.format(Locale.ROOT, "%06d", sequence));
        transaction.putString("PP_AUTO_CODE", String.format(Locale.ROOT, "A%05d", sequence));
        transaction.putString("PP_DATE", new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(now));
        transaction.putString("PP_TIME", new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(now));
        transaction.putString("PP_AMOUNT", request.getString("PP_AMOUNT"));
        transaction.putString("PP_PAYMENT_TYPE", request.getString("PP_PAYMENT_TYPE"));
        transaction.putChar("PP_INSTALLMENTS", request.getChar("PP_INSTALLMENTS"));
        transaction.putString("PP_USER_REFERENCE", request.getString("PP_USER_REFERENCE"));
        transaction.putString("PP_TYPE_TRANSACTION", type);
        return transaction;
    }

    private void pay(Bundle request, Bundle answer) {
        if (request.containsKey("PP_PRINTER_LAYOUT")) {
            printerLayout = request.getStringArray("PP_PRINTER_LAYOUT");
        }
        Bundle transaction = newTransaction(request, "PAYMENT");
        transactions.put(transaction.getString("PP_TRANSACTION_CODE"), transaction);
        lastApproved = transaction;
        answer.putAll(transaction);
        printOrHandOver(request, transaction, answer);
    }

    private void voidPayment(Bundle request, Bundle answer) {
        Bundle transaction = findTransaction(transactions, request);
        transactions.remove(transaction.getString("PP_TRANSACTION_CODE"));
        Bundle voided = new Bundle(transaction);
        voided.putString("PP_TYPE_TRANSACTION", "VOID");
        answer.putAll(voided);
        printOrHandOver(request, voided, answer);
    }

    /** The transaction with the request's code and id. */
    private static Bundle findTransaction(Map<String, Bundle> transactions, Bundle request) {
        Bundle transaction = transactions.get(request.getString("PP_TRANSACTION_CODE"));
        if (transaction == null || !transaction.getString("PP_TRANSACTION_ID").equals(
                request.getString("PP_TRANSACTION_ID"))) {
            throw new Refusal("UNKNOWN_TRANSACTION", "No such transaction");
        }
        return transaction;
    }

    /**
     * Prints the receipt when asked to, or, with a print action listener set, hands it to the
     * app's print action receiver and waits for its print action.
     */
    private void printOrHandOver(Bundle request, Bundle transaction, Bundle answer) {
        if (!request.getBoolean("PP_PRINT_RECEIPT")) {
            return;
        }
        if (printActionListener) {
            printActionTransaction = transaction;
            sendBroadcast(new Intent(PlugPagPrintActionReceiver.ACTION_PRINT_LISTENER).putExtras(transaction)
                    .putExtra(PP_ACTION, 6));
        } else {
            printReceipt("customer", transaction, answer);
        }
    }

    private void printReceipt(String copy, Bundle transaction, Bundle answer) {
        require(transaction, "NO_TRANSACTION", "No transaction to print");
        if (printerResult == 0) {
            printedReceipts.add(copy + " " + transaction.getString("PP_TRANSACTION_CODE"));
        }
        answer.putInt("PP_PRINTER_RESULT", printerResult);
        answer.putString("PP_PRINTER_MESSAGE", printerMessage);
    }

    private void sendReceipt(String phoneNumber, Bundle transaction) {
        sentReceipts.add(phoneNumber + " " + transaction.getString("PP_TRANSACTION_CODE"));
    }

    /** 1 prints the receipt, 2 does nothing, 3 shows the popup, 4 sends it by SMS. */
    private void printAction(Bundle request, Bundle answer) {
        Bundle transaction = require(printActionTransaction, "NO_PRINT_ACTION", "No receipt waits for an action");
        int action = request.getInt("PP_PRINT_ACTION");
        String phoneNumber = request.getString("PP_PHONE_NUMBER");
        printActions.add(phoneNumber == null ? String.valueOf(action) : action + " " + phoneNumber);
        if (action == 1) {
            printReceipt("customer", transaction, answer);
        } else if (action == 4) {
            sendReceipt(phoneNumber, transaction);
        }
    }

    /** Each count from 1 to the maximum, with each installment rounded up to the cent. */
    private void installments(Bundle request, Bundle answer) {
        int amount;
        try {
            amount = Integer.parseInt(request.getString("PP_AMOUNT"));
        } catch (NumberFormatException e) {
            throw new Refusal("AMOUNT", "Not an amount: " + request.getString("PP_AMOUNT"));
        }
        String[] list = new String[maxInstallments];
        int[] amounts = new int[maxInstallments];
        int[] totals = new int[maxInstallments];
        for (int count = 1; count <= maxInstallments; count++) {
            int each = (amount + count - 1) / count;
            amounts[count - 1] = each;
            totals[count - 1] = each * count;
            list[count - 1] = String.format(Locale.ROOT, "%dx %d,%02d", count, each / 100, each % 100);
        }
        answer.putStringArray("PP_INSTALLMENT_LIST", list);
        answer.putIntArray("PP_INSTALLMENT_AMOUNTS", amounts);
        answer.putIntArray("PP_INSTALLMENT_TOTALS", totals);
    }

    /** Ends the running operations whose name starts with the prefix with an abort error; whether there were any. */
    private boolean abort(String prefix) {
        List<Running> ended = new ArrayList<>(running);
        ended.removeIf(operation -> !operation.operation.startsWith(prefix));
        for (Running operation : ended) {
            mainHandler.removeCallbacks(operation.finish);
            Bundle aborted = new Bundle();
            aborted.putInt(PP_RESULT, -1);
            aborted.putString("PP_ERROR_CODE", "ABORTED");
            aborted.putString("PP_MESSAGE", "Operation aborted");
            reply(operation.replyTo, ACTION_POST_OPERATION, aborted);
        }
        return running.removeAll(ended);
    }

    private Bundle createPreAuto(Bundle request, String type) {
        Bundle preAuto = newTransaction(request, type);
        preAutos.put(preAuto.getString("PP_TRANSACTION_CODE"), preAuto);
        return preAuto;
    }

    private Bundle findPreAuto(Bundle request, String type) {
        Bundle preAuto = preAutos.get(request.getString("PP_TRANSACTION_CODE"));
        if (preAuto == null || !type.equals(preAuto.getString("PP_TYPE_TRANSACTION"))) {
            throw new Refusal("UNKNOWN_PRE_AUTO", "No such pre-authorisation");
        }
        return preAuto;
    }

    /** Turns the pre-authorisation into a payment of the request's amount. */
    private void effectuatePreAuto(Bundle request, Bundle answer) {
        Bundle preAuto = findTransaction(preAutos, request);
        preAutos.remove(preAuto.getString("PP_TRANSACTION_CODE"));
        Bundle payment = new Bundle(preAuto);
        payment.putString("PP_AMOUNT", request.getString("PP_AMOUNT"));
        payment.putString("PP_PRE_AUTO_ORIGINAL_AMOUNT", preAuto.getString("PP_AMOUNT"));
        payment.putString("PP_USER_REFERENCE", request.getString("PP_USER_REFERENCE"));
        payment.putString("PP_TYPE_TRANSACTION", "PAYMENT");
        transactions.put(payment.getString("PP_TRANSACTION_CODE"), payment);
        lastApproved = payment;
        answer.putAll(payment);
        printOrHandOver(request, payment, answer);
    }
}
