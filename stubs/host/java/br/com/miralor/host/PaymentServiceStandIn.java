/*
 * Stands in for the terminal's payment service that the payment wrapper (PlugPag) binds and
 * messages. Each request arrives on the service's Messenger with the operation under PP_ACTION;
 * the service answers on the request's replyTo with a pre-operation Intent, the events queued
 * with queueEvent, and a post-operation Intent carrying the answer. Each answer is worked out from
 * the request and from what the caller set beforehand (user profile, NFC card, APDU answers,
 * printer status, errors), and every request is recorded.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag;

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
    private boolean nfcStarted;
    private int ledColors;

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
        operations.put("NFC_READ", this::readSlots);
        operations.put("NFC_READ_DIRECTLY", this::readSlots);
        operations.put("NFC_WRITE", (request, answer) -> {
            writeSlots(request, "PP_NFC_SLOTS");
            readSlots(request, answer);
        });
        operations.put("NFC_WRITE_DIRECTLY", (request, answer) -> writeSlots(request, "PP_NFC_SLOTS"));
        operations.put("NFC_ABORT", (request, answer) -> answer.putInt(PP_NFC_RESULT, 0));
        operations.put("NFC_START_DIRECTLY", (request, answer) -> nfcStarted = true);
        operations.put("NFC_STOP_DIRECTLY", (request, answer) -> nfcStarted = false);
        operations.put("NFC_AUTH_DIRECTLY", (request, answer) -> answer.putInt(PP_NFC_RESULT,
                authenticates(request) ? 0 : -1));
        operations.put("NFC_JUST_AUTH_DIRECTLY", (request, answer) -> answer.putInt(PP_NFC_RESULT,
                authenticates(request) && Arrays.equals(card.serialNumber,
                        request.getByteArray("PP_NFC_CARD_SERIAL_NUMBER")) ? 0 : -1));
        operations.put("NFC_DETECT_REMOVE_DIRECTLY", (request, answer) -> card = null);
        operations.put("NFC_APDU_COMMAND", this::apdu);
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
        apduAnswers.put(hex(command), answer);
    }

    /** The printer's result code and message for the files printed next. */
    public void setPrinterStatus(int result, String message) {
        printerResult = result;
        printerMessage = message;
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

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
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
        reply(replyTo, ACTION_POST_OPERATION, answer);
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
            slots[i].put("data", hex(card.block(i)));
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

    private boolean authenticates(Bundle request) {
        return Arrays.equals(requireCard(request).key(request.getInt("PP_NFC_START_SLOT")),
                request.getByteArray("PP_NFC_PWD_SLOTS"));
    }

    /** Answers the APDU set for the command, cut to the length asked for. */
    private void apdu(Bundle request, Bundle answer) {
        requireCard(request);
        byte[] response = apduAnswers.get(hex(request.getByteArray("PP_PAUC_IN_DATA")));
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
    }
}
