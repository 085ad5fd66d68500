package br.com.obnelia.pagseguro.plugpagservice.wrapper;

import static br.com.miralor.host.PaymentServiceStandIn.callFromWorker;
import static jalrarix.sdk4.libbasebinder.HexUtils.toHexString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.miralor.host.PaymentServiceStandIn;
import br.com.miralor.host.PaymentServiceStandIn.Card;
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.EM1KeyType;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagBeepData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagLedData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuth;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagNFCAuthDirectly;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.PlugPagSimpleNFCData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResult;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagNFCInfosResultDirectly;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.PlugPagUserDataResult;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException;

@RunWith(RobolectricTestRunner.class)
public class PlugPagTest {
    /**
     * Card serial used when building each card, compared against NFC results, and passed to
     * justAuthNfcDirectly as the matching serial.
     */
    private static final byte[] SERIAL = {1, 2, 3, 4};
    /**
     * Six 0xFF bytes used as the auth key; the auth test gives only block 3 a different key, so
     * KEY passes on block 2 and fails on block 3.
     */
    private static final byte[] KEY = {-1, -1, -1, -1, -1, -1};

    private PaymentServiceStandIn service;
    private IPlugPagWrapper plugPag;

    @Before
    public void setUp() {
        service = PaymentServiceStandIn.wire();
        plugPag = new PlugPag(RuntimeEnvironment.getApplication());
    }

    /**
     * Passes only if the call throws a PlugPagException whose code equals errorCode; a null
     * errorCode expects a null code. fail throws an AssertionError, which is not a
     * PlugPagException, so a call that returns normally still fails the test.
     */
    private void assertRefused(String errorCode, ThrowingCall call) throws Exception {
        try {
            // Wraps the void call in a lambda that returns null so that callFromWorker can run it.
            callFromWorker(() -> { call.run(); return null; });
            fail("no PlugPagException");
        } catch (PlugPagException e) {
            assertEquals(errorCode, e.getErrorCode());
        }
    }

    /**
     * Lets a void lambda that throws checked exceptions be handed to assertRefused.
     */
    private interface ThrowingCall {
        void run() throws Exception;
    }

    @Test
    public void getUserDataGivesTheProfileTheServiceHoldsOrThrowsItsError() throws Exception {
        // The eight profile values go in in the same order that the PlugPagUserDataResult
        // constructor takes them, so the equality below checks each field.
        service.setUserProfile("Recife", "Rua A, 1", "12345678000199", "sala 2", "Loja Ltda", "Loja",
                "PE", "loja@example.com");
        PlugPagUserDataResult profile = callFromWorker(plugPag::getUserData);
        assertEquals(new PlugPagUserDataResult("Recife", "Rua A, 1", "12345678000199", "sala 2",
                "Loja Ltda", "Loja", "PE", "loja@example.com"), profile);
        // get(0) relies on getUserData being the first request this test sends.
        assertEquals("GET_USER_DATA", service.getRequests().get(0).getString("PP_ACTION"));

        // refuseNext makes only the next GET_USER_DATA call fail, and its message and code come
        // back unchanged in the exception.
        service.refuseNext("GET_USER_DATA", "E42", "not logged in");
        try {
            callFromWorker(plugPag::getUserData);
            fail("no PlugPagException");
        } catch (PlugPagException e) {
            assertEquals("not logged in", e.getMessage());
            assertEquals("E42", e.getErrorCode());
        }
    }

    @Test
    public void eventsSentDuringAnOperationReachTheEventListener() throws Exception {
        List<PlugPagEventData> events = new ArrayList<>();
        ((PlugPag) plugPag).setEventListener(events::add);
        // Events queued before the call are delivered during it, in queue order, as
        // PlugPagEventData with the same code and text.
        service.queueEvent(7, "Aproxime o cartão");
        service.queueEvent(8, "Retire o cartão");
        callFromWorker(plugPag::getUserData);
        assertEquals(List.of(new PlugPagEventData(7, "Aproxime o cartão"),
                new PlugPagEventData(8, "Retire o cartão")), events);
    }

    @Test
    public void theRequestCarriesTheAppNameCutTo25AndVersionCutTo10() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With a 36-character label and the version "1.10.2024.1234-beta", the request must carry
        // the first 25 characters, "A point of sale app with " with its trailing space, and the
        // first 10, "1.10.2024.".
        app.getApplicationInfo().nonLocalizedLabel = "A point of sale app with a long name";
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName =
                "1.10.2024.1234-beta";
        // Built again on the changed application, replacing the instance made in setUp.
        plugPag = new PlugPag(app);
        callFromWorker(plugPag::getUserData);
        Bundle request = service.lastRequest("GET_USER_DATA");
        assertEquals("A point of sale app with ", request.getString("PP_APP_NAME"));
        assertEquals("1.10.2024.", request.getString("PP_APP_VERSION"));
    }

    @Test
    public void cardInfosAndDetectionGiveTheCardInTheField() throws Exception {
        assertRefused("NFC_NO_CARD", () -> plugPag.getNFCInfos(NFCData.ONLY_M));
        // The card is type ONLY_M with cid 5, serial SERIAL and other bytes {9}; getNFCInfos must
        // return each of these with result 0.
        service.setCard(new Card(NFCData.ONLY_M, (byte) 5, SERIAL, new byte[] {9}));

        PlugPagNFCInfosResult infos = callFromWorker(() -> plugPag.getNFCInfos(NFCData.ONLY_M));
        assertEquals(0, infos.getResult());
        assertEquals(NFCData.ONLY_M, infos.getCardType());
        assertEquals(5, infos.getCid());
        assertArrayEquals(SERIAL, (byte[]) infos.getSerialNumber());
        assertArrayEquals(new byte[] {9}, infos.getOther());

        PlugPagNFCInfosResultDirectly detected = callFromWorker(() -> plugPag.detectNfcCardDirectly(NFCData.ONLY_M, 500));
        assertArrayEquals(SERIAL, (byte[]) detected.getSerialNumber());
        // The 500 passed to detectNfcCardDirectly is sent as PP_NFC_TIME_OUT_READ.
        assertEquals(500, service.lastRequest("NFC_DETECT_CARD_DIRECTLY").getInt("PP_NFC_TIME_OUT_READ"));
        // The card in the field is ONLY_M, so asking for ONLY_A is refused with NFC_CARD_TYPE.
        assertRefused("NFC_CARD_TYPE", () -> plugPag.detectNfcCardDirectly(NFCData.ONLY_A, 500));
    }

    @Test
    public void startAndStopOpenAndCloseTheReader() throws Exception {
        assertEquals(0, (int) callFromWorker(plugPag::startNFCCardDirectly));
        assertTrue(service.isNfcStarted());
        assertEquals(0, (int) callFromWorker(plugPag::stopNFCCardDirectly));
        assertFalse(service.isNfcStarted());
    }

    @Test
    public void authenticationChecksTheBlockKeyAndTheCardId() throws Exception {
        // Only block 3 gets the key of six 1 bytes, so KEY works on block 2 and not on block 3.
        service.setCard(new Card(NFCData.ONLY_M, (byte) 1, SERIAL, null).key(3, new byte[] {1, 1, 1, 1, 1, 1}));

        assertEquals(0, (int) callFromWorker(() -> plugPag.authNFCCardDirectly(
                new PlugPagNFCAuth(NFCData.ONLY_M, 2, KEY, EM1KeyType.TYPE_A))));
        Bundle request = service.lastRequest("NFC_AUTH_DIRECTLY");
        // With no timeout argument, the request carries 10 as PP_NFC_TIME_OUT_READ, and the key
        // type is sent by its name.
        assertEquals(10, request.getInt("PP_NFC_TIME_OUT_READ"));
        assertEquals("TYPE_A", request.getString("PP_NFC_CARD_KEY_TYPE"));
        // Block 3 with KEY returns -1 rather than throwing, and the explicit 500 timeout is sent.
        assertEquals(-1, (int) callFromWorker(() -> plugPag.authNFCCardDirectly(
                new PlugPagNFCAuth(NFCData.ONLY_M, 3, KEY, EM1KeyType.TYPE_B), 500)));
        assertEquals(500, service.lastRequest("NFC_AUTH_DIRECTLY").getInt("PP_NFC_TIME_OUT_READ"));

        // justAuthNfcDirectly returns 0 when the given serial matches the card's and -1 for the
        // serial {7}.
        assertEquals(0, (int) callFromWorker(() -> plugPag.justAuthNfcDirectly(
                new PlugPagNFCAuthDirectly((byte) 2, KEY, EM1KeyType.TYPE_A, SERIAL))));
        assertEquals(-1, (int) callFromWorker(() -> plugPag.justAuthNfcDirectly(
                new PlugPagNFCAuthDirectly((byte) 2, KEY, EM1KeyType.TYPE_A, new byte[] {7}))));
    }

    @Test
    public void whatIsWrittenToTheCardIsReadBack() throws Exception {
        service.setCard(new Card(NFCData.ONLY_M, (byte) 1, SERIAL, null));
        byte[] block = new byte[16];
        block[0] = 0x2A;

        // Writes slots 8 to 9 but puts data only in slot 9: a 16-byte block starting with 0x2A.
        PlugPagNearFieldCardData write = new PlugPagNearFieldCardData();
        write.setStartSlot(8);
        write.setEndSlot(9);
        write.getSlots()[9].put(NFCData.NFC_DATA, block);
        PlugPagNFCResult written = callFromWorker(() -> plugPag.writeToNFCCard(write));
        // The result reports what was written as a hex string under "data".
        assertEquals(toHexString(block), written.getSlots()[9].get("data"));

        PlugPagNearFieldCardData read = new PlugPagNearFieldCardData();
        read.setStartSlot(9);
        read.setEndSlot(9);
        PlugPagNFCResult result = callFromWorker(() -> plugPag.readFromNFCCard(read));
        assertEquals(0, result.getResult());
        assertEquals(toHexString(block), result.getSlots()[9].get("data"));
        // Slot 8 lies outside the read range 9 to 9, so it has no data.
        assertNull(result.getSlots()[8].get("data"));

        // Block 28 written directly with {5, 6} reads back as "0506"; the read request passes an
        // empty data array.
        assertEquals(0, (int) callFromWorker(() -> plugPag.writeToNFCCardDirectly(
                new PlugPagSimpleNFCData(NFCData.ONLY_M, 28, new byte[] {5, 6}))));
        PlugPagNFCResult direct = callFromWorker(() -> plugPag.readNFCCardDirectly(
                new PlugPagSimpleNFCData(NFCData.ONLY_M, 28, new byte[0])));
        assertEquals("0506", direct.getSlots()[28].get("data"));
    }

    @Test
    public void readsAndWritesNeedEachBlocksKey() throws Exception {
        byte[] key = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        // Block 8 holds {7} and is guarded by the given key; the request slot carries no key yet.
        service.setCard(new Card(NFCData.ONLY_M, (byte) 1, SERIAL, null).block(8, new byte[] {7}).key(8, key));
        PlugPagNearFieldCardData data = new PlugPagNearFieldCardData();
        data.setStartSlot(8);
        data.setEndSlot(8);
        // Without the key, both the read and the write report result -1 instead of throwing.
        assertEquals(-1, callFromWorker(() -> plugPag.readFromNFCCard(data)).getResult());
        assertEquals(-1, callFromWorker(() -> plugPag.writeToNFCCard(data)).getResult());
        // Putting the block key under NFC_PWD in the slot is enough for the read to return "07".
        data.getSlots()[8].put(NFCData.NFC_PWD, key);
        assertEquals("07", callFromWorker(() -> plugPag.readFromNFCCard(data)).getSlots()[8].get("data"));
    }

    @Test
    public void removalAbortApduBeepAndLedReachTheService() throws Exception {
        service.setCard(new Card(NFCData.ONLY_M, (byte) 1, SERIAL, null));
        service.setApduAnswer(new byte[] {0, (byte) 0xA4}, new byte[] {1, 2, 3, (byte) 0x90, 0});

        assertArrayEquals(new byte[] {1, 2}, callFromWorker(() -> plugPag.apduCommand(new byte[] {0, (byte) 0xA4}, 2)).getCmd());
        // With a card in the field and no operation running, abortNFC reports -1.
        assertEquals(-1, callFromWorker(plugPag::abortNFC).getResult());
        assertEquals(0, (int) callFromWorker(() -> plugPag.detectNfcRemoveDirectly(
                new PlugPagNFCDetectRemoveCard(PlugPagNearFieldRemoveCardType.REMOVE, 0))));
        assertEquals('R', service.lastRequest("NFC_DETECT_REMOVE_DIRECTLY").getByte("PP_NFC_TYPE_REMOVE"));
        assertNull(service.getCard());

        assertEquals(0, (int) callFromWorker(() -> plugPag.beep(new PlugPagBeepData(1, 500))));
        Bundle beep = service.lastRequest("BEEP");
        assertEquals(1, beep.getByte("PP_BEEP_FREQUENCY"));
        assertEquals(500, beep.getInt("PP_BEEP_DURATION"));
        assertEquals(0, (int) callFromWorker(() -> plugPag.setLed(new PlugPagLedData(0b1000))));
        assertEquals(8, service.getLedColors());
    }

    @Test
    public void aBeepWithNoDurationOrAnUnknownFrequencyIsRefusedBeforeSending() throws Exception {
        assertRefused(null, () -> plugPag.beep(new PlugPagBeepData(1, 0)));
        assertRefused(null, () -> plugPag.beep(new PlugPagBeepData(7, 500)));
        assertTrue(service.getRequests().isEmpty());
    }

    @Test
    public void printFromFilePrintsAnExistingFileAndRebootReachesTheService() throws Exception {
        File file = File.createTempFile("receipt", ".txt");
        Files.writeString(file.toPath(), "receipt");
        // The printer status message "printed" is what printFromFile returns.
        service.setPrinterStatus(0, "printed", null, 0);
        // The third argument, 2, is sent as PP_PRINTER_BRIGHTNESS.
        PlugPagPrinterData data = new PlugPagPrinterData(file.getPath(), 1, 2);
        assertEquals("printed", callFromWorker(() -> plugPag.printFromFile(data)).getMessage());
        assertEquals(List.of(file.getPath()), service.getPrintedFiles());
        assertEquals(2, service.lastRequest("PRINT_FROM_FILE").getInt("PP_PRINTER_BRIGHTNESS"));
        // A path with no file behind it is refused with PRINTER_FILE.
        assertRefused("PRINTER_FILE", () -> plugPag.printFromFile(new PlugPagPrinterData(file.getPath() + ".gone", 0, 0)));

        // reboot returns nothing, so the test only checks that a REBOOT request was recorded.
        callFromWorker(() -> { plugPag.reboot(); return null; });
        assertTrue(service.lastRequest("REBOOT") != null);
    }
}
