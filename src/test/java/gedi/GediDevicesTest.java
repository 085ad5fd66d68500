/*
 * Drives GediDevices against the service that StandInBinderPool.install provides. Each test checks
 * the calls that service records, and the values or GediException codes the device objects return.
 * setUp sets the build model, then builds the devices on a worker thread while the test thread
 * idles the main looper, where the pool connects. Before a call, tests steer the service through
 * its public fields, such as status, detected, cardReads and apduAnswers. They then compare
 * service.received, an ordered list of call strings, with the calls they expect. The code helper
 * turns a thrown GediException into its error code, so each failure can be asserted as a plain
 * number.
 */
package gedi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.JalraRixManager;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import br.com.alvonia.gedi.enums.GEDI_CL_e_ISO_Type;
import br.com.alvonia.gedi.enums.GEDI_CL_e_MF_KeyType;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_Module;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ModuleEng;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_LED_e_Id;
import br.com.alvonia.gedi.enums.GEDI_MSR_e_Status;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_BarCodeType;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_PrintDensity;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Slot;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Status;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.alvonia.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_Tracks;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;
import br.com.alvonia.gedi.structs.GEDI_SMART_st_ResetInfo;
import jalrarix.sdk4.base.StandInBinderPool;
import jalrarix.sdk4.base.StandInSecurityService;
import jalrarix.sdk4.base.StandInSecurityService.Answer;
import jalrarix.sdk4.libbasebinder.HexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Every test here runs after setUp, so the devices are built under the model that setUp sets,
 * unless a test changes the model or calls start again.
 */
@RunWith(RobolectricTestRunner.class)
public class GediDevicesTest {
    /**
     * Replaced on each call to start, so after a restart the test must steer and read this field,
     * not an older service.
     */
    private StandInSecurityService service;
    /**
     * Reassigned by tests that need a restart under a different build, such as
     * oldBuildReadsTheStripeFromTheReader.
     */
    private GediDevices devices;

    /**
     * Starts the devices on a worker thread while this thread idles the main looper, where the
     * pool connects, then waits until the three card readers have opened in the background.
     */
    private GediDevices start() throws Exception {
        // Installing first means that the GediDevices built below binds to this service and not to
        // one left from an earlier test.
        service = StandInBinderPool.install();
        // The constructor runs off the test thread because it waits for the pool connection, and
        // that connection is only delivered when this thread idles the main looper.
        FutureTask<GediDevices> task = new FutureTask<>(() -> new GediDevices(RuntimeEnvironment.getApplication()));
        new Thread(task).start();
        long deadline = System.currentTimeMillis() + 10_000;
        // Finishing the constructor is not enough, because the three readers open in the
        // background. The loop ends only when all three openCloseCardReader(n, 1) calls, for n =
        // 4, 1 and 2, have also been recorded.
        while (!task.isDone() || !(service.received.contains("openCloseCardReader(4, 1)")
                && service.received.contains("openCloseCardReader(1, 1)")
                && service.received.contains("openCloseCardReader(2, 1)"))) {
            // Ten seconds bound the wait, so a device that never starts fails with the calls seen
            // so far instead of hanging the run.
            if (System.currentTimeMillis() > deadline) {
                fail("the devices never started: " + service.received);
            }
            // Each pass delivers whatever the main looper has queued, including the pool
            // connection, then sleeps 5 ms so the worker can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The startup calls are dropped so that each test's assertions on received see only the
        // calls the test itself caused.
        service.received.clear();
        return task.get();
    }

    @Before
    public void setUp() throws Exception {
        // The model is set before start because the devices may read it while they are built.
        ShadowBuild.setModel("GPOS700");
        devices = start();
    }

    /**
     * Runs the call and returns the error code of the GediException it throws. Any other exception
     * passes out unchanged.
     */
    private static int code(ThrowingRunnable call) throws Exception {
        try {
            call.run();
        } catch (GediException e) {
            return e.getErrorCode();
        }
        // Reached only when the call returns normally, so a call that was expected to fail fails
        // the test instead.
        throw new AssertionError("no GediException");
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Converts a hex text into bytes; for example, hex("0102") gives {1, 2}.
     */
    private static byte[] hex(String hex) {
        return HexUtils.hexToBytes(hex);
    }

    @Test
    public void ledSetReachesCoreLedWithTheBitsOfEachLed() throws Exception {
        // Each row pairs an LED id with the four flags expected after the on/off flag in the led
        // call. A numbered id and its colour alias map to the same flags, and ALL sets all four.
        String[][] bits = {
                {"GEDI_LED_ID_CONTACTLESS_1", "1, 0, 0, 0"}, {"GEDI_LED_ID_CONTACTLESS_BLUE", "1, 0, 0, 0"},
                {"GEDI_LED_ID_CONTACTLESS_2", "0, 0, 0, 1"}, {"GEDI_LED_ID_CONTACTLESS_RED", "0, 0, 0, 1"},
                {"GEDI_LED_ID_CONTACTLESS_3", "0, 0, 1, 0"}, {"GEDI_LED_ID_CONTACTLESS_GREEN", "0, 0, 1, 0"},
                {"GEDI_LED_ID_CONTACTLESS_4", "0, 1, 0, 0"}, {"GEDI_LED_ID_CONTACTLESS_ORANGE", "0, 1, 0, 0"},
                {"GEDI_LED_ID_CONTACTLESS_ALL", "1, 1, 1, 1"}};
        List<String> expected = new ArrayList<>();
        for (String[] led : bits) {
            // Every id is switched on and then off, so the expected list gets two entries per id
            // in that order: led(1, ...) and then led(0, ...).
            devices.led.Set(GEDI_LED_e_Id.valueOf(led[0]), true);
            devices.led.Set(GEDI_LED_e_Id.valueOf(led[0]), false);
            expected.add("led(1, " + led[1] + ")");
            expected.add("led(0, " + led[1] + ")");
        }
        assertEquals(expected, service.received);

        // Cleared so that the last assertion can show the MAIN attempt recorded nothing.
        service.received.clear();
        // The MAIN id is refused with NOT_SUPPORTED before any call reaches the service.
        assertEquals(GEDI_e_Ret.NOT_SUPPORTED.getValue(), code(() -> devices.led.Set(GEDI_LED_e_Id.GEDI_LED_ID_MAIN, true)));
        // A non-zero service status makes the led call report AUDIO_ERROR. The single recorded
        // entry shows the call was still made before the error was raised.
        service.status = 3;
        assertEquals(GEDI_e_Ret.AUDIO_ERROR.getValue(), code(() -> devices.led.Set(GEDI_LED_e_Id.GEDI_LED_ID_CONTACTLESS_ALL, true)));
        assertEquals(Arrays.asList("led(1, 1, 1, 1, 1)"), service.received);
    }

    /**
     * Sends the broadcast that carries a swiped card's info as a hex text. The looper is then
     * idled so the receiver runs before the test reads the tracks.
     */
    private void swipe(String cardInfo) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.wpos.cardinfo.callback").putExtra("cardInfo", cardInfo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares the statuses of tracks 1, 2 and 3, in that order, with the given ones.
     */
    private static void assertStatuses(GEDI_MSR_st_LastErrors errors, GEDI_MSR_e_Status... statuses) {
        assertEquals(Arrays.asList(statuses), Arrays.asList(errors.peTk1Err, errors.peTk2Err, errors.peTk3Err));
    }

    @Test
    public void swipedCardGivesTracksOnceAndTheirStatuses() throws Exception {
        // type 2, then the three track lengths (3, 2, 0), then the tracks
        swipe("0200030200" + "414243" + "3132");
        // The first swipe's tracks come back as "ABC" and "12" with an empty third track, which
        // gets ABSENT_TRACK rather than SUCCESS.
        GEDI_MSR_st_Tracks tracks = devices.msr.Read();
        assertEquals("ABC/12/", new String(tracks.abTk1Buf) + "/" + new String(tracks.abTk2Buf) + "/" + new String(tracks.abTk3Buf));
        assertStatuses(devices.msr.LastErrorGet(), GEDI_MSR_e_Status.SUCCESS, GEDI_MSR_e_Status.SUCCESS, GEDI_MSR_e_Status.ABSENT_TRACK);
        // A second Read after the same swipe gives null, so the tracks of a swipe are handed out
        // only once.
        assertNull(devices.msr.Read());

        // This swipe declares a 9-byte third track while only five track bytes follow. The test
        // expects no tracks at all and UNKNOWN_CHAR on all three statuses.
        swipe("0200030209" + "414243" + "3132");
        assertNull(devices.msr.Read());
        assertStatuses(devices.msr.LastErrorGet(), GEDI_MSR_e_Status.UNKNOWN_CHAR, GEDI_MSR_e_Status.UNKNOWN_CHAR, GEDI_MSR_e_Status.UNKNOWN_CHAR);
    }

    @Test
    public void oldBuildReadsTheStripeFromTheReader() throws Exception {
        // The saved DISPLAY is put back in finally, so the next test does not see the old build
        // text even if start fails.
        String display = Build.DISPLAY;
        // With this build text the devices read the stripe from the card reader through
        // cardReaderDetect instead of waiting for the swipe broadcast.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "WPOS-3_V1.01_180731_user");
        try {
            devices = start();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        }
        // The answer holds three lengths, 0, 2 and 1, followed by the tracks, so track 1 is empty,
        // track 2 is "12" and track 3 is "9".
        service.detected.put(4, new Answer(0, hex("000201" + "3132" + "39")));
        GEDI_MSR_st_Tracks tracks = devices.msr.Read();
        assertEquals("/12/9", new String(tracks.abTk1Buf) + "/" + new String(tracks.abTk2Buf) + "/" + new String(tracks.abTk3Buf));
        assertStatuses(devices.msr.LastErrorGet(), GEDI_MSR_e_Status.ABSENT_TRACK, GEDI_MSR_e_Status.SUCCESS, GEDI_MSR_e_Status.SUCCESS);
        // Exactly one detect call is made, on reader 4.
        assertEquals(Arrays.asList("cardReaderDetect(0, 4, 0, j)"), service.received);
        // A -101 answer from the reader surfaces as POWER_NO_BATTERY.
        service.detected.put(4, new Answer(-101, new byte[0]));
        assertEquals(GEDI_e_Ret.POWER_NO_BATTERY.getValue(), code(() -> devices.msr.Read()));
    }

    @Test
    public void chipCardStatusResetAndApdus() throws Exception {
        GEDI_SMART_e_Slot user = GEDI_SMART_e_Slot.USER;
        // A presence value of 1 reads as PRESENT and -100 as ABSENT. Any other value, such as 7
        // here, fails with 11300.
        service.cardPresence = 1;
        assertEquals(GEDI_SMART_e_Status.PRESENT, devices.smart.Status(user));
        service.cardPresence = -100;
        assertEquals(GEDI_SMART_e_Status.ABSENT, devices.smart.Status(user));
        service.cardPresence = 7;
        assertEquals(11300, code(() -> devices.smart.Status(user)));

        byte[] select = hex("00A4040007A0000000041010");
        // Sending an APDU before the card has been reset fails with 11314.
        assertEquals(11314, code(() -> devices.smart.SendAPDU(user, select)));

        // The detect answer for reader 1 gives the ATR. Both the cold reset and the warm reset
        // return those bytes unchanged.
        service.detected.put(1, new Answer(0x05, hex("3B6800000073C84013009000")));
        GEDI_SMART_st_ResetInfo reset = devices.smart.ResetEMV(user, GEDI_SMART_e_Voltage.V5);
        assertEquals("3B6800000073C84013009000", HexUtils.toHexString(reset.abATR));
        assertEquals("3B6800000073C84013009000", HexUtils.toHexString(devices.smart.WarmResetEMV(user, GEDI_SMART_e_Voltage.V5).abATR));

        // a 62xx warning to a SELECT is followed by GET RESPONSE, whose 9000 takes the warning's place
        service.apduAnswers.put("00A4040007A0000000041010", new Answer(0, hex("6283")));
        // GET RESPONSE answers data plus 9000. The returned bytes are that data with the earlier
        // 6283 warning as the final status, giving 6F0A84086283.
        service.apduAnswers.put("00C0000000", new Answer(0, hex("6F0A84089000")));
        assertEquals("6F0A84086283", HexUtils.toHexString(devices.smart.SendAPDU(user, select)));
        service.apduAnswers.put("0084000008", new Answer(0, hex("11223344556677889000")));
        assertEquals("11223344556677889000", HexUtils.toHexString(devices.smart.SendAPDU(user, hex("0084000008"))));
        // A failing APDU answer of -1 is reported as 11300.
        service.apduAnswers.put("0084000008", new Answer(-1, new byte[0]));
        assertEquals(11300, code(() -> devices.smart.SendAPDU(user, hex("0084000008"))));

        // Powering off closes reader 1, the same reader that start opened.
        devices.smart.PowerOff(user);
        assertEquals("openCloseCardReader(1, 2)", service.last());
        // Confirms the GET RESPONSE really went out, on channel 256, which is the user slot's APDU
        // channel in these calls.
        assertTrue(service.received.contains("sendAPDU(256, 00C0000000)"));
    }

    @Test
    public void chipAndSamResetErrorCodes() throws Exception {
        // A detect status of 1 gives 11303. Status 0 with no ATR bytes gives 11301, and -101 gives
        // POWER_NO_BATTERY.
        service.detected.put(1, new Answer(1, new byte[0]));
        assertEquals(11303, code(() -> devices.smart.ResetEMV(GEDI_SMART_e_Slot.USER, GEDI_SMART_e_Voltage.V5)));
        service.detected.put(1, new Answer(0, new byte[0]));
        assertEquals(11301, code(() -> devices.smart.ResetEMV(GEDI_SMART_e_Slot.USER, GEDI_SMART_e_Voltage.V5)));
        service.detected.put(1, new Answer(-101, new byte[0]));
        assertEquals(GEDI_e_Ret.POWER_NO_BATTERY.getValue(), code(() -> devices.smart.ResetEMV(GEDI_SMART_e_Slot.USER, GEDI_SMART_e_Voltage.V5)));
        // SAM_3 is refused with SMART_ERROR without the detect answer being consulted.
        assertEquals(GEDI_e_Ret.SMART_ERROR.getValue(), code(() -> devices.smart.ResetEMV(GEDI_SMART_e_Slot.SAM_3, GEDI_SMART_e_Voltage.V5)));

        // a SAM answers through readCard; the first byte 05 tells it is present
        assertEquals(GEDI_SMART_e_Status.ABSENT, devices.smart.Status(GEDI_SMART_e_Slot.SAM_2));
        // SAM_1 reads under 0x4100, so only SAM_1 sees this answer, and SAM_2 above stays ABSENT.
        // The whole answer, including the leading 05, is returned as the ATR.
        service.cardReads.put(0x4100, new Answer(0, hex("053B0211")));
        assertEquals(GEDI_SMART_e_Status.PRESENT, devices.smart.Status(GEDI_SMART_e_Slot.SAM_1));
        assertEquals("053B0211", HexUtils.toHexString(devices.smart.ResetEMV(GEDI_SMART_e_Slot.SAM_1, GEDI_SMART_e_Voltage.V3).abATR));
        // The SAM reader is opened as reader 65, which is 0x41, the high byte of the 0x4100 read
        // key.
        assertTrue(service.received.contains("openCloseCardReader(65, 1)"));
        // A first byte of 01 instead of 05 makes the reset fail with 11301.
        service.cardReads.put(0x4100, new Answer(0, hex("013B")));
        assertEquals(11301, code(() -> devices.smart.ResetEMV(GEDI_SMART_e_Slot.SAM_1, GEDI_SMART_e_Voltage.V3)));
    }

    @Test
    public void samOnGpos700xSwitchesTheCard2TypeAroundEachCallAndRestoresIt() throws Exception {
        // The model is switched after start, so only the calls made in this test see the new
        // model.
        ShadowBuild.setModel("GPOS700X");
        // Starting from 2 and an empty history lets the assertions below see every switch and
        // confirm that the value is restored.
        JalraRixManager.card2Type = 2;
        JalraRixManager.card2Types.clear();
        service.cardReads.put(0x4100, new Answer(0, hex("053B0211")));
        // The reset makes two of the calls that switch the type: the power-on and the read. The
        // APDU below makes the third.
        devices.smart.ResetEMV(GEDI_SMART_e_Slot.SAM_1, GEDI_SMART_e_Voltage.V3);
        service.apduAnswers.put("0084000008", new Answer(0, hex("9000")));
        assertEquals("9000", HexUtils.toHexString(devices.smart.SendAPDU(GEDI_SMART_e_Slot.SAM_1, hex("0084000008"))));
        // power-on, read and APDU each switch to 1 and back
        assertEquals(Arrays.asList(1, 2, 1, 2, 1, 2), JalraRixManager.card2Types);
        // After the last call, the type is back at the value it had before the test.
        assertEquals(2, JalraRixManager.card2Type);
    }

    /** Polling answers the card type byte; the card info follows its length and two bytes. */
    private void present(int cardType, String info) {
        // Polling reads under key 512, and the one byte it answers picks the card type.
        service.cardReads.put(512, new Answer(0, new byte[]{(byte) cardType}));
        byte[] bytes = hex(info);
        // Three bytes are added for the header. For an info of "00" the answer is {1, 0, 0, 0}:
        // the length 1, two zero bytes, then the info.
        byte[] answer = new byte[bytes.length + 3];
        answer[0] = (byte) bytes.length;
        System.arraycopy(bytes, 0, answer, 3, bytes.length);
        service.contactlessInfo = new Answer(0, answer);
    }

    @Test
    public void contactlessPollingGivesTypeAAndTypeBInfo() throws Exception {
        // 'A', -, ATQA 0400, -, -, SAK 08, -, ATS length 2 and ATS, -, UID length 4 and UID
        present(0x37, "41" + "00" + "0400" + "0000" + "08" + "00" + "02" + "7780" + "00" + "04" + "DEADBEEF");
        // The card type byte 0x37 yields type A_3, and the type-A fields are cut from the info by
        // the length bytes the info carries.
        GEDI_CL_st_ISO_PollingInfo a = devices.contactless.ISO_Polling(5);
        assertEquals(GEDI_CL_e_ISO_Type.A_3, a.peType);
        assertEquals("0400/08/7780/DEADBEEF", HexUtils.toHexString(a.abATQA) + "/" + String.format("%02X", a.bSAK) + "/"
                + HexUtils.toHexString(a.abATS) + "/" + HexUtils.toHexString(a.abUID));
        // The first recorded call shows the timeout of 5 passed through to readCardms on channel
        // 512.
        assertEquals("readCardms(0, 512, 5, Gedi)", service.received.get(0));

        // 'B', ATQB length 3 and ATQB, -, -, PUPI, -, ATTRIB length 1 and answer
        present(0x07, "51" + "03" + "505152" + "0000" + "A1A2A3A4" + "00" + "01" + "90");
        // The card type byte 0x07 yields type B, with the ATQB, PUPI and ATTRIB answer taken from
        // the type-B layout.
        GEDI_CL_st_ISO_PollingInfo b = devices.contactless.ISO_Polling(5);
        assertEquals(GEDI_CL_e_ISO_Type.B, b.peType);
        assertEquals("505152/A1A2A3A4/90", HexUtils.toHexString(b.abATQB) + "/" + HexUtils.toHexString(b.abPUPI) + "/" + HexUtils.toHexString(b.abATTRIBResp));

        // Each row pairs a polled card type byte with the error code the test expects for it.
        int[][] codes = {{0x27, 11602}, {0x01, 11600}, {0x99, 11601}};
        for (int[] c : codes) {
            present(c[0], "00");
            assertEquals(c[1], code(() -> devices.contactless.ISO_Polling(5)));
        }
        // A failing read status maps to a polling error: -101 gives POWER_NO_BATTERY and 3 gives
        // CL_ERROR.
        service.cardReads.put(512, new Answer(-101, new byte[0]));
        assertEquals(GEDI_e_Ret.POWER_NO_BATTERY.getValue(), code(() -> devices.contactless.ISO_Polling(5)));
        service.cardReads.put(512, new Answer(3, new byte[0]));
        assertEquals(GEDI_e_Ret.CL_ERROR.getValue(), code(() -> devices.contactless.ISO_Polling(5)));
    }

    @Test
    public void contactlessCardPowerResetAndApdus() throws Exception {
        // Power on and off open and close reader 2, the contactless reader opened at start.
        devices.contactless.PowerOn();
        assertEquals("openCloseCardReader(2, 1)", service.last());
        // ResetEMV returns the contactless info bytes as the ATR.
        service.contactlessInfo = new Answer(0, hex("3B8880"));
        assertEquals("3B8880", HexUtils.toHexString(devices.contactless.ResetEMV().abATR));
        service.apduAnswers.put("00B2010C00", new Answer(0, hex("70039000")));
        assertEquals("70039000", HexUtils.toHexString(devices.contactless.SendAPDU(hex("00B2010C00"))));
        // Contactless APDUs go out on channel 512.
        assertEquals("sendAPDU(512, 00B2010C00)", service.last());
        // A non-zero info status fails the reset with 11400.
        service.contactlessInfo = new Answer(4, new byte[0]);
        assertEquals(11400, code(() -> devices.contactless.ResetEMV()));
        devices.contactless.PowerOff();
        assertEquals("openCloseCardReader(2, 2)", service.last());
    }

    @Test
    public void mifareBlocksAuthenticateReadWriteValueAndSignature() throws Exception {
        // The MIFARE commands below run against the card found by this poll, whose UID is
        // 01020304.
        present(0x47, "41" + "00" + "0200" + "0000" + "18" + "00" + "00" + "00" + "04" + "01020304");
        devices.contactless.ISO_Polling(5);
        GEDI_CL_st_MF_Key key = new GEDI_CL_st_MF_Key();
        key.eType = GEDI_CL_e_MF_KeyType.KEY_B;
        key.abValue = hex("FFFFFFFFFFFF");
        devices.contactless.MF_Authentication(4, key, hex("01020304"));
        // The recorded call carries the 6-byte key and its length, the block, and the 4-byte UID
        // with its length.
        assertEquals("m1CardKeyAuth(66, 4, 6, FFFFFFFFFFFF, 4, 01020304)", service.last());

        // value 5, its inverse, value 5, then address 4, its inverse, 4, its inverse
        byte[] value = hex("05000000" + "FAFFFFFF" + "05000000" + "04FB04FB");
        // Blocks are kept by the service, so a write followed by a read returns the same 16 bytes.
        devices.contactless.MF_BlockWrite(4, value);
        assertArrayEquals(value, devices.contactless.MF_BlockRead(4));
        // Restore copies block 4 into block 5, as the service's block 5 shows.
        devices.contactless.MF_Restore(4, 5);
        assertArrayEquals(value, service.blocks.get(5));
        // Here the second value copy is not inverted, so the block is not a valid value block and
        // restoring it fails with 11610.
        devices.contactless.MF_BlockWrite(6, hex("05000000" + "05000000" + "05000000" + "04FB04FB"));
        assertEquals(11610, code(() -> devices.contactless.MF_Restore(6, 7)));

        // Increment and decrement record the block, the amount and the target block, with a
        // different operation code for each.
        devices.contactless.MF_Increment(4, 3);
        assertEquals("m1CardValueOperation(43, 4, 3, 4)", service.last());
        devices.contactless.MF_Decrement(4, 2);
        assertEquals("m1CardValueOperation(45, 4, 2, 4)", service.last());

        service.signature = hex("A5A5A5A5");
        assertEquals("A5A5A5A5", HexUtils.toHexString(devices.contactless.MF_SignatureGet(0)));

        // With status 9, the signature and block reads give CL_MF_ERROR, while authentication
        // gives 11611.
        service.status = 9;
        assertEquals(GEDI_e_Ret.CL_MF_ERROR.getValue(), code(() -> devices.contactless.MF_SignatureGet(0)));
        assertEquals(11611, code(() -> devices.contactless.MF_Authentication(4, key, hex("01020304"))));
        assertEquals(GEDI_e_Ret.CL_MF_ERROR.getValue(), code(() -> devices.contactless.MF_BlockRead(8)));
    }

    @Test
    public void nonContactIcCardBlocksAreWrittenAndAFailedReadIsReported() throws Exception {
        // A type-B card is polled, and its 16-byte blocks are still written and read back through
        // the same MF calls.
        present(0x07, "51" + "03" + "505152" + "0000" + "A1A2A3A4" + "00" + "01" + "90");
        devices.contactless.ISO_Polling(5);
        byte[] block = hex("00112233445566778899AABBCCDDEEFF");
        devices.contactless.MF_BlockWrite(4, block);
        assertArrayEquals(block, devices.contactless.MF_BlockRead(4));
        // When the service throws a RemoteException, the read is reported as CL_MF_ERROR rather
        // than passing the exception up.
        service.failure = new RemoteException("service died");
        assertEquals(GEDI_e_Ret.CL_MF_ERROR.getValue(), code(() -> devices.contactless.MF_BlockRead(4)));
    }

    @Test
    public void printerOutputPrintsTheQueueInOrder() throws Exception {
        GEDI_PRNTR_st_StringConfig text = new GEDI_PRNTR_st_StringConfig(new Paint());
        text.offset = 20;
        // Draw calls only queue work. The size check below shows that nothing reaches the service
        // until Output.
        devices.printer.DrawStringExt(text, "TOTAL 25,90");
        GEDI_PRNTR_st_BarCodeConfig barCode = new GEDI_PRNTR_st_BarCodeConfig();
        barCode.barCodeType = GEDI_PRNTR_e_BarCodeType.CODE_128;
        barCode.height = 60;
        devices.printer.DrawBarCode(barCode, "123456");
        barCode.barCodeType = GEDI_PRNTR_e_BarCodeType.PDF_417;
        barCode.width = 300;
        devices.printer.DrawBarCode(barCode, "PDF");
        // A picture queued with a default config prints at its own size, as
        // printImageBase(100x40...) shows.
        devices.printer.DrawPictureExt(new GEDI_PRNTR_st_PictureConfig(), Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
        devices.printer.DrawBlankLine(12);
        assertEquals(0, service.received.size());

        // Big-endian mileage bytes 0, 0, 1, 44 give 1 * 256 + 44 = 300. That 300 is the USEPAPER
        // extra in the broadcast that Output sends.
        service.printerMileage = new byte[]{0, 0, 1, 44};
        devices.printer.Output();
        List<String> calls = service.received;
        assertEquals("printInit()", calls.get(0));
        assertEquals("clearPrintDataCache()", calls.get(1));
        // The text becomes a bitmap 364 wide printed at offset 20. Together these fill the 384
        // width that the blank line uses.
        assertTrue(calls.get(2).matches("printImageBase\\(364x\\d+ bitmap, 364, \\d+, 0, 20\\)"));
        // After the queue, Output always ends with the paper feed, the mileage read and
        // printFinish, in that order.
        assertEquals(Arrays.asList("printBarCodeBase(123456, 4, 3, 60, 0)", "printPDF417(PDF, 300, 60, 1, 0)",
                "printImageBase(100x40 bitmap, 100, 40, 0, 0)", "printImageBase(384x12 bitmap, 384, 12, 0, 0)",
                "printPaperTrade(5, 0)", "getClearPrinterMileage(1)", "printFinish()"), calls.subList(3, calls.size()));
        Intent used = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("br.com.alvonia.gedi.printinfo", used.getAction());
        assertEquals(300, used.getIntExtra("USEPAPER", 0));

        // Init drops what was drawn
        devices.printer.DrawBlankLine(12);
        // Init empties the queue, so the next Output prints only its fixed start and end.
        devices.printer.Init();
        service.received.clear();
        devices.printer.Output();
        assertEquals(Arrays.asList("printInit()", "clearPrintDataCache()", "printPaperTrade(5, 0)",
                "getClearPrinterMileage(1)", "printFinish()"), service.received);

        // a string and a picture queued without a config print with the defaults
        devices.printer.DrawStringExt(null, "OK");
        // With a null config, the text prints 384 wide at offset 0, and the picture keeps its 10x4
        // size.
        devices.printer.DrawPictureExt(null, Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888));
        service.received.clear();
        devices.printer.Output();
        assertTrue(service.received.get(2).matches("printImageBase\\(384x\\d+ bitmap, 384, \\d+, 0, 0\\)"));
        assertEquals("printImageBase(10x4 bitmap, 10, 4, 0, 0)", service.received.get(3));
    }

    @Test
    public void printerOutputAndStatusMapThePrintersCodes() throws Exception {
        // Each row pairs a service status during Output with the GediException code it gives.
        int[][] output = {{6, GEDI_e_Ret.PRNTR_NOT_READY.getValue()}, {138, GEDI_e_Ret.PRNTR_OUT_OF_PAPER.getValue()},
                {139, GEDI_e_Ret.PRNTR_OVERHEAT.getValue()}, {5, GEDI_e_Ret.PRNTR_ERROR.getValue()}};
        for (int[] o : output) {
            service.status = o[0];
            assertEquals(o[1], code(() -> devices.printer.Output()));
        }
        // Status also fails on a -101 service status. The status is reset to 0 afterwards so that
        // the mapping below depends only on printerStatus.
        service.status = -101;
        assertEquals(GEDI_e_Ret.POWER_NO_BATTERY.getValue(), code(() -> devices.printer.Status()));
        service.status = 0;

        // Each row pairs a printer status with the enum value Status returns.
        Object[][] status = {{0, GEDI_PRNTR_e_Status.OK}, {138, GEDI_PRNTR_e_Status.OUT_OF_PAPER},
                {139, GEDI_PRNTR_e_Status.OVERHEAT}, {77, GEDI_PRNTR_e_Status.UNKNOWN_ERROR}};
        for (Object[] st : status) {
            service.printerStatus = (Integer) st[0];
            assertEquals(st[1], devices.printer.Status());
        }
        // Some printer statuses make Status throw instead: 1 gives INVALID_PARAMETER and 6 gives
        // PRNTR_ERROR. During Output, the same 6 gave PRNTR_NOT_READY.
        service.printerStatus = 1;
        assertEquals(GEDI_e_Ret.INVALID_PARAMETER.getValue(), code(() -> devices.printer.Status()));
        service.printerStatus = 6;
        assertEquals(GEDI_e_Ret.PRNTR_ERROR.getValue(), code(() -> devices.printer.Status()));
    }

    @Test
    public void printerDensityFollowsTheModelAndPaperUsageIsReadAndReset() throws Exception {
        // The same MEDIUM density is sent as gray level 2 under the setUp model and as 3 after the
        // model changes.
        devices.printer.SetPrintDensity(GEDI_PRNTR_e_PrintDensity.MEDIUM);
        assertEquals("setGrayLevel(2)", service.last());
        ShadowBuild.setModel("GPOS720");
        devices.printer.SetPrintDensity(GEDI_PRNTR_e_PrintDensity.MEDIUM);
        assertEquals("setGrayLevel(3)", service.last());

        service.printerMileage = new byte[]{0, 0, 1, 44};
        // The mileage bytes give 1 * 256 + 44 = 300, read with getClearPrinterMileage(1).
        // Resetting sends getClearPrinterMileage(0) instead.
        assertEquals(300, devices.printer.GetPaperUsage());
        assertEquals("getClearPrinterMileage(1)", service.last());
        devices.printer.ResetPaperUsage();
        assertEquals("getClearPrinterMileage(0)", service.last());
        // A non-zero status makes the reset fail with PRNTR_ERROR.
        service.status = 2;
        assertEquals(GEDI_e_Ret.PRNTR_ERROR.getValue(), code(() -> devices.printer.ResetPaperUsage()));
    }

    @Test
    public void cipherDataStaysOutOfTheLogAndAKeyUpdateWithoutTheFactoryServiceFailsWith12202() throws Exception {
        // The bridge is built and initialized separately from the devices, so it does not reuse
        // their connection.
        FactoryServiceBridge bridge = new FactoryServiceBridge(RuntimeEnvironment.getApplication());
        bridge.initialize();
        // The log is cleared so that only lines written by the cipher call are checked.
        ShadowLog.clear();
        bridge.dataEnDecryptEx(1, 0, "pkg", 1, 8, hex("0102030405060708"), 8, hex("A1A2A3A4A5A6A7A8"), 0, new byte[8], new int[1]);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Neither the key bytes nor the data bytes may appear in any log message.
            assertFalse(item.msg, item.msg.contains("0102030405060708") || item.msg.contains("A1A2A3A4A5A6A7A8"));
        }
        // With a non-zero service status, the key update fails with 12202.
        service.status = 3;
        assertEquals(12202, code(() -> bridge.updateClearPinWk(1, 2, 3, new byte[0], hex("11223344"), false, 0, new byte[0], "pkg", 0)));
    }

    @Test
    public void deviceInfoFromTheTerminal() throws Exception {
        // Only the SN number is supported here. Reading SEAL gives 11, and setting it gives
        // NOT_SUPPORTED.
        devices.info.ControlNumberSet(GEDI_INFO_e_ControlNumber.SN, "5300012345");
        assertEquals("5300012345", devices.info.ControlNumberGet(GEDI_INFO_e_ControlNumber.SN));
        assertEquals(11, code(() -> devices.info.ControlNumberGet(GEDI_INFO_e_ControlNumber.SEAL)));
        assertEquals(GEDI_e_Ret.NOT_SUPPORTED.getValue(), code(() -> devices.info.ControlNumberSet(GEDI_INFO_e_ControlNumber.SEAL, "1")));

        // The returned version keeps the first four underscore-separated parts, so "_extra" is
        // dropped.
        service.firmWareNumber = "SP_V1.32_B0T0_190312_extra";
        assertEquals("SP_V1.32_B0T0_190312", devices.info.FirmwareVersionGet());
        JalraRixManager.imgVersionNumber = 1907;
        assertEquals(1907, devices.info.ImgVersionNumberGet());

        // From this text, HW combines the L1 Contact Hardware name with the PCI Hardware version,
        // and EMV_L1 combines the L1 Contact Software name and version. PCI returns the firmware
        // version.
        service.finanCertVersion = "{\"L1\":{\"Contact\":{\"Hardware\":{\"name\":\"WPOS-3-HW\",\"version\":\"P1\"},"
                + "\"Software\":{\"name\":\"WPOS-3-SW\",\"version\":\"V1.2\"}}},\"PCI\":{\"Hardware\":{\"version\":\"P3\"}}}";
        assertEquals("WPOS-3-HW P3", devices.info.ModuleVersionGet(GEDI_INFO_e_Module.HW));
        assertEquals("WPOS-3-SW V1.2", devices.info.ModuleVersionGet(GEDI_INFO_e_Module.EMV_L1));
        assertEquals("SP_V1.32_B0T0_190312", devices.info.ModuleVersionGet(GEDI_INFO_e_Module.PCI));
        // The engineering module version is fixed text, not read from the certificate JSON.
        assertEquals("WPOS-3-PCD-SW V2.0", devices.info.ModuleVersionGetEng(GEDI_INFO_e_ModuleEng.CL_KO));
        assertEquals("GPOS700", devices.info.ProductNameGet());

        // Under this model, both module version calls fail with 10002.
        ShadowBuild.setModel("GPOS400");
        assertEquals(10002, code(() -> devices.info.ModuleVersionGet(GEDI_INFO_e_Module.HW)));
        assertEquals(10002, code(() -> devices.info.ModuleVersionGetEng(GEDI_INFO_e_ModuleEng.CL_KO)));
    }

    @Test
    public void keyboardGivesTheKeyClickedWithinTheTimeout() throws Exception {
        GEDI_KBD_st_Info info = new GEDI_KBD_st_Info();
        // The 13 buttons, digits 0 to 9 then Cancel, Clear and Enter, are handed to the keyboard,
        // which watches their clicks.
        Button[] keys = new Button[13];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new Button(RuntimeEnvironment.getApplication());
        }
        info.btn0 = keys[0]; info.btn1 = keys[1]; info.btn2 = keys[2]; info.btn3 = keys[3]; info.btn4 = keys[4];
        info.btn5 = keys[5]; info.btn6 = keys[6]; info.btn7 = keys[7]; info.btn8 = keys[8]; info.btn9 = keys[9];
        info.btnCancel = keys[10]; info.btnClear = keys[11]; info.btnEnter = keys[12];
        devices.keyboard.Set(info);

        // A click is held until Get picks it up. A second Get with no new click waits out its 60
        // timeout and gives NONE.
        keys[7].performClick();
        assertEquals(GEDI_KBD_e_Key.NUM7, devices.keyboard.Get(100, false));
        assertEquals(GEDI_KBD_e_Key.NONE, devices.keyboard.Get(60, false));
        // After an Enter click, Get(0, true) gives NONE, and the later Get returns CANCEL, not the
        // earlier Enter.
        keys[12].performClick();
        assertEquals(GEDI_KBD_e_Key.NONE, devices.keyboard.Get(0, true));
        keys[10].performClick();
        assertEquals(GEDI_KBD_e_Key.CANCEL, devices.keyboard.Get(0, false));
    }
}
