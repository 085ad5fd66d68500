/*
 * Checks Core against the service that StandInBinderPool.install provides: the device data it
 * reads, the LED, buzzer, PIN, cipher, storage and scanner calls it forwards, and the byte layouts
 * it builds from on-screen buttons. connect builds Core on a worker thread through onWorker while
 * the test thread idles the main looper, so the pool can bind. Tests then set service fields and
 * compare service.received with the expected call strings. Button tests lay out real buttons in a
 * Robolectric activity and read back the 8-byte little-endian rectangles that Core writes. One
 * test also drives pool loss and a refused bind through BaseBinder's static pool.
 */
package jalrarix.sdk4.libbasebinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

import gedi.CallbackListener;
import gedi.DecodeParams;
import gedi.MarkerInterfaceW;
import gedi.ParcelablePayload;
import gedi.PinPadParams;
import jalrarix.sdk4.base.StandInBinderPool;
import jalrarix.sdk4.base.StandInScService;
import jalrarix.sdk4.base.StandInSecurityService;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * connect runs before every test, so each test works with a fresh service and a Core bound to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private StandInSecurityService service;
    /**
     * Built on a worker thread, because building it waits for the pool connection.
     */
    private Core core;

    /** Runs task on a worker thread while this thread idles the main looper, where the pool connects. */
    static <T> T onWorker(Callable<T> task) throws Exception {
        // Used wherever a call may block on the pool, because the connection is only delivered
        // when the main looper is idled on this thread.
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        // Ten seconds bound the wait so that a pool that never connects fails the test instead of
        // hanging it.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!future.isDone()) {
            if (System.currentTimeMillis() > deadline) {
                fail("the pool service never connected");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return future.get();
    }

    @Before
    public void connect() throws Exception {
        service = StandInBinderPool.install();
        Application app = RuntimeEnvironment.getApplication();
        core = onWorker(() -> new Core(app));
        // The connection calls are dropped, so service.received holds only what the test causes.
        service.received.clear();
    }

    /** The four little-endian shorts of the rectangle at offset. */
    private static int[] rect(byte[] pos, int offset) {
        // The buffer's byte order is set so the four shorts are read little-endian, matching the
        // layout the asserted rectangles assume. For example, the bytes 0A 00 give 10.
        ByteBuffer buffer = ByteBuffer.wrap(pos, offset, 8).order(ByteOrder.LITTLE_ENDIAN);
        return new int[]{buffer.getShort(), buffer.getShort(), buffer.getShort(), buffer.getShort()};
    }

    /** Buttons laid out in an activity at the given left, top, width and height. */
    private static Button[] place(Activity activity, int[]... boxes) {
        // Margins place each button at its left and top inside a FrameLayout. The size comes from
        // the layout params.
        FrameLayout frame = new FrameLayout(activity);
        Button[] buttons = new Button[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(boxes[i][2], boxes[i][3]);
            params.leftMargin = boxes[i][0];
            params.topMargin = boxes[i][1];
            buttons[i] = new Button(activity);
            frame.addView(buttons[i], params);
        }
        activity.setContentView(frame);
        // Idling runs the layout pass, so positions and sizes are known before the buttons are
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return buttons;
    }

    /** Left, top, right and bottom of the button on the screen. */
    private static int[] onScreen(Button button) {
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        // On-screen bounds are used rather than the margins, so the expected values include the
        // window's own offset.
        return new int[]{location[0], location[1], location[0] + button.getWidth(), location[1] + button.getHeight()};
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void deviceDataComesFromTheService() throws Exception {
        // Each getter returns the matching service field unchanged.
        service.sdkVersion = "sdk 4.2";
        service.firmWareNumber = "FW-77";
        service.finanCertVersion = "cert 3";
        service.sn = "SN0042".getBytes("US-ASCII");
        byte[] sn = new byte[32];
        int[] len = new int[1];
        byte[] clock = {0x26, 0x12, 0x17, 0x04, 0x05, 0x06};
        byte[] readBack = new byte[6];

        assertEquals("sdk 4.2", core.getSDKVersion());
        assertEquals("FW-77", core.getFirmWareNumber());
        assertEquals("cert 3", core.getFinanCertVersion());
        // readSN copies the serial number into sn and puts its length, 6 here, in len[0].
        assertEquals(0, core.readSN(sn, len));
        assertEquals("SN0042", new String(sn, 0, len[0], "US-ASCII"));
        // The clock bytes set here come back unchanged from getDateTime.
        assertEquals(0, core.setDateTime(clock));
        assertEquals(0, core.getDateTime(readBack));
        assertArrayEquals(clock, readBack);
    }

    @Test
    public void ledsAndBuzzerReachTheService() throws Exception {
        // led returns the service's status, 3 here, rather than a fixed 0.
        service.status = 3;
        assertEquals(3, core.led(1, 1, 0, 1, 0));
        core.ledFlash(2, 100, 200, 1, 5, 6, 7);
        core.buzzer();
        assertEquals(Arrays.asList("led(1, 1, 0, 1, 0)", "ledFlash(2, 100, 200, 1, 5, 6, 7)", "buzzer()"),
                service.received);
    }

    @Test
    public void buttonPositionFollowsTheRotation() {
        Activity activity = activity();
        Button button = place(activity, new int[]{100, 200, 50, 40})[0];
        int[] r = onScreen(button);
        byte[] pos = new byte[8];
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // The real display size is needed because the rotated rectangles are mirrored against the
        // full width w and height h.
        int w = dm.widthPixels, h = dm.heightPixels;
        // Each rotation turns the box (l, t, r, b) a quarter further. Rotation 1 gives (h - b, l,
        // h - t, r), and rotation 2 gives (w - r, h - b, w - l, h - t).
        int[][] expected = {{r[0], r[1], r[2], r[3]}, {h - r[3], r[0], h - r[1], r[2]},
                {w - r[2], h - r[3], w - r[0], h - r[1]}, {r[1], w - r[2], r[3], w - r[0]}};
        for (int rotation = 0; rotation < 4; rotation++) {
            assertEquals(0, Core.getButtonPosition(button, pos, rotation));
            assertArrayEquals("rotation " + rotation, expected[rotation], rect(pos, 0));
        }
    }

    @Test
    public void buttonOutOfTheScreenIsRefused() {
        Activity activity = activity();
        // The second button starts at a negative left edge, and the third is 5000 wide, so both
        // reach outside the screen.
        Button[] buttons = place(activity, new int[]{10, 20, 30, 40}, new int[]{-50, 20, 30, 40},
                new int[]{10, 20, 5000, 40});
        byte[] pos = new byte[8];
        // A button fully on screen gives 0 and its exact on-screen bounds. Either overflowing
        // button gives -1.
        assertEquals(0, Core.getButtonPosition_HS(buttons[0], pos, activity, 0));
        assertArrayEquals(onScreen(buttons[0]), rect(pos, 0));
        assertEquals(-1, Core.getButtonPosition_HS(buttons[1], pos, activity, 1));
        assertEquals(-1, Core.getButtonPosition_HS(buttons[2], pos, activity, 0));
    }

    @Test
    public void pinPadLayoutReachesTheService() throws Exception {
        Activity activity = activity();
        int[][] boxes = new int[14][];
        // Thirteen keys sit on one row, 20 apart and 15 wide, and the fourteenth, the back key,
        // sits below them.
        for (int k = 0; k < 13; k++) {
            boxes[k] = new int[]{10 + 20 * k, 50, 15, 10};
        }
        boxes[13] = new int[]{10, 100, 30, 10};
        Button[] keys = place(activity, boxes);
        // The buffer is 113 bytes: one leading byte plus 14 rectangles of 8 bytes, because 1 + 14
        // * 8 = 113.
        byte[] withActivity = new byte[113];
        byte[] withRotation = new byte[113];
        assertEquals(0, core.generatePINPrepareData(withActivity, keys[0], keys[1], keys[2], keys[3], keys[4], keys[5],
                keys[6], keys[7], keys[8], keys[9], keys[10], keys[11], keys[12], keys[13], activity));
        assertEquals(0, core.generatePINPrepareData(withRotation, keys[0], keys[1], keys[2], keys[3], keys[4], keys[5],
                keys[6], keys[7], keys[8], keys[9], keys[10], keys[11], keys[12], keys[13], 0));
        for (int k = 0; k < 14; k++) {
            // Key k's rectangle starts at byte 1 + 8 * k; for example, the back key, k = 13,
            // starts at 105.
            assertArrayEquals(onScreen(keys[k]), rect(withActivity, 1 + 8 * k));
        }
        // Passing the activity and passing rotation 0 must produce the same bytes.
        assertArrayEquals(withActivity, withRotation);

        PinPadParams params = new PinPadParams();
        params.pos = new byte[113];
        params.button0 = keys[0]; params.button1 = keys[1]; params.button2 = keys[2]; params.button3 = keys[3];
        params.button4 = keys[4]; params.button5 = keys[5]; params.button6 = keys[6]; params.button7 = keys[7];
        params.button8 = keys[8]; params.button9 = keys[9]; params.button10 = keys[10]; params.button11 = keys[11];
        params.button12 = keys[12]; params.btnBack = keys[13];
        // Without an activity in the params, the layout is refused with -1. With one, it fills
        // params.pos just as the activity overload did.
        assertEquals(-1, core.GeneratePINPrepareData(params));
        params.activity = activity;
        assertEquals(0, core.GeneratePINPrepareData(params));
        assertArrayEquals(withActivity, params.pos);

        core.writeCallBackData(params.pos, params.pos.length);
        // The buffer reaches the service as upper-case hex together with its length.
        assertEquals("writeCallBackData(" + Core.bytesToHex(withActivity) + ", 113)", service.last());
    }

    /**
     * The timeout makes a hang in either scenario fail the test instead of blocking the run.
     */
    @Test(timeout = 10_000)
    public void poolConnectionHangsNeitherTheMainThreadNorOnARefusedBind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // with no pool kept (as after it died) the next use binds again
        Field pool = BaseBinder.class.getDeclaredField("mBinderPool");
        pool.setAccessible(true);
        pool.set(null, null);
        onWorker(() -> new Core(app));
        // Listing the pool service as running, then calling onServiceDisconnected on the latest
        // connection, simulates the pool's process going away.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(StandInBinderPool.PACKAGE, StandInBinderPool.ACTION);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        int binds = bound.size();
        // the pool's process went away: the callback comes on the main thread, where it rebinds
        bound.get(binds - 1).onServiceDisconnected(running.service);
        // The worker polls until the count of bound connections changes, which shows that the
        // disconnect led to a new bind.
        onWorker(() -> {
            while (shadowOf(app).getBoundServiceConnections().size() == binds) {
                Thread.sleep(5);
            }
            return null;
        });
        shadowOf(Looper.getMainLooper()).idle();

        // a refused bind gives an instance with no pool instead of waiting for ever
        pool.set(null, null);
        shadowOf(app).declareActionUnbindable(StandInBinderPool.ACTION);
        assertNull(onWorker(() -> BaseBinder.getInstance(app)).queryBinder(-1));
    }

    @Test
    public void pinEntryGetsTheFlagsItDocuments() {
        // The boolean flags decide both the call and the flag value sent. The first setting goes
        // to startPinInput with 149, the second to startPinInputForIPEK with 100.
        assertEquals(0, core.configEMVPINSetting("card", 0, 4, 12, 1, false, true, true, false, false, true));
        // A timeout of 0 reaches the service as 60, while the 30 in the second call passes through
        // unchanged.
        assertEquals("startPinInput(60, card, 149, 1, 4, 12, 0000000000000000, 0, "
                + "00000000000000000000000000000000, callback)", service.last());
        // A negative service status is returned as it stands, -5 here.
        service.status = -5;
        assertEquals(-5, core.configEMVPINSetting("card", 30, 4, 6, 0, true, false, false, true, true, false));
        assertEquals("startPinInputForIPEK(30, card, 100, 0, 4, 6, 0000000000000000, 0, "
                + "00000000000000000000000000000000, callback)", service.last());
    }

    @Test
    public void pinEntryHandsThePadsEventsToTheCallersListener() throws Exception {
        // a key press, then the result with its PIN block
        service.pinEvents.add(new StandInSecurityService.Answer(Core.CALLBACK_PIN, new byte[]{Core.PIN_CMD_UPDATE, 1}));
        // The service replays these two events in order. The listener gets each event's code and
        // data, so the PIN_CMD_UPDATE key press arrives before the result and its PIN block.
        service.pinEvents.add(new StandInSecurityService.Answer(Core.CALLBACK_PINRESULT, new byte[]{0, 0x3A, 0x5C}));
        List<String> events = new ArrayList<>();
        CallbackListener listener = new CallbackListener.CallbackListenerStub() {
            @Override
            public int notifyResult(int code, byte[] data, byte[] answer, int[] answerLen) {
                events.add(code + ":" + HexUtils.toHexString(data));
                return 0;
            }
        };
        assertEquals(0, core.startPinInput(60, "card", 4, 4, 12, 1, new byte[8], 0, new byte[16], listener));
        assertEquals(Arrays.asList("2818:0201", "2823:003A5C"), events);
    }

    @Test
    public void deviceEncryptDataFoldsThenEncryptsTwice() throws Exception {
        // The cipher is made a byte reversal, so the expected result can be worked out by hand.
        // The two recorded calls show the 16 bytes passed to each pass.
        service.cipher = data -> {
            byte[] reversed = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                reversed[i] = data[data.length - 1 - i];
            }
            return reversed;
        };
        assertEquals("0502030C", core.getDeviceEncryptData("SN0123456789", "ABCDEFGH"));
        assertEquals(Arrays.asList(
                "dataEnDecryptDeviceEx(16, 0, 40, 1, 8, 0000000000000000, 16, 31363038373737393332333333343335, 0)",
                "dataEnDecryptDeviceEx(16, 0, 40, 1, 8, 0000000000000000, 16, 06050704000B010A0D0603050C030205, 0)"),
                service.received);
        // Nothing logged under the "send--" tag may hold the result or the folded input of the
        // first pass.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("send--")) {
            assertFalse(item.msg, item.msg.contains("0502030C") || item.msg.contains("1608777932333435"));
        }

        // With a non-zero service status, the result is an empty string rather than an exception.
        service.status = 1;
        assertEquals("", core.getDeviceEncryptData("SN0123456789", "ABCDEFGH"));
    }

    @Test
    public void macAndCipherForwardAndRandomComesFromScService() throws Exception {
        byte[] mac = new byte[4];
        int[] len = new int[1];
        // getMac fills three of the four mac bytes and leaves the fourth at 0. It sets len[0] to
        // 3, and SM4 reaches the service as 16.
        assertEquals(0, core.getMac(new byte[]{1, 2, 3}, Core.GETMAC_SM4, mac, len));
        assertEquals("getMac(010203, 16)", service.last());
        assertArrayEquals(new byte[]{1, 2, 3, 0}, mac);
        assertEquals(3, len[0]);
        byte[] out = new byte[2];
        // Here AES reaches the service as 4, and the data comes back into out unchanged.
        core.dataEnDecrypt(new byte[]{9, 8}, Core.EnDecrypt_AES, out, len);
        assertEquals("dataEnDecrypt(0908, 4)", service.last());
        assertArrayEquals(new byte[]{9, 8}, out);

        // The random bytes come from a separate service named "scservice", not from the security
        // service.
        StandInScService scService = StandInScService.install();
        scService.random = new byte[]{5, 6, 7, 8};
        byte[] random = new byte[3];
        // Asking for 3 bytes sends sendData(3) and copies the first three of the four prepared
        // bytes.
        assertEquals(0, core.genereateRandomNum(3, random));
        assertArrayEquals(new byte[]{5, 6, 7}, random);
        assertEquals(Collections.singletonList("sendData(3)"), scService.received);

        // Once "scservice" is unavailable, the call returns -1.
        ShadowServiceManager.setServiceAvailability("scservice", false);
        assertEquals(-1, core.genereateRandomNum(3, random));
    }

    private static ParcelablePayload payload(int code, String text) {
        // The payload is read from a parcel holding an int and a string. The position is rewound
        // to 0 before the payload reads it, and the parcel is recycled afterwards.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(code);
        parcel.writeString(text);
        parcel.setDataPosition(0);
        ParcelablePayload payload = new ParcelablePayload(parcel);
        parcel.recycle();
        return payload;
    }

    @Test
    public void secureStorageKeepsWhatIsWritten() throws Exception {
        ParcelablePayload pin = payload(7, "pin key");
        ParcelablePayload note = payload(8, "note");
        core.writeDataToSecurityChip("keys", true, pin);
        core.writeDataToSecurityChip("notes", false, note);
        // The write is recorded with the payload's int and string, as in 7:pin key.
        assertEquals("writeDataToSecurityChip(keys, true, 7:pin key)", service.received.get(0));

        List<ParcelablePayload> keys = core.readDataFromSecurityChip("keys", true);
        assertEquals(1, keys.size());
        // assertSame shows that the service hands back the stored object itself, not a copy.
        assertSame(pin, keys.get(0));
        // The second write, "notes", is found under ID 2, and deleting ID 2 makes it unreadable.
        assertSame(note, core.readDataFromSecurityChipByID("notes", 2, false));
        core.deleteDataFromSecurityChipByID(2);
        assertNull(core.readDataFromSecurityChipByID("notes", 2, false));
        // Deleting everything leaves the "keys" area empty rather than null.
        core.deleteDataFromSecurityChip();
        assertTrue(core.readDataFromSecurityChip("keys", true).isEmpty());
    }

    @Test
    public void scannerSetsTheCameraAfterInit() throws Exception {
        MarkerInterfaceW callback = () -> null;
        core.decode_Init(callback);
        // Init with a camera id sends decodeInit first and only then setDecodeCameraId, so the
        // camera is set on a scanner that is already initialized.
        core.decode_Init(2, callback);
        core.decode_Init(new DecodeParams(), callback);
        core.decode_StartSingleScan(5000);
        core.decode_StopScan();
        core.decode_Close();
        assertEquals(Arrays.asList("decodeInit(callback)", "decodeInit(callback)", "setDecodeCameraId(2)",
                "decodeInit(params, callback)", "startSingleDecode(5000)", "stopDecode()", "decodeClose()"),
                service.received);
    }

    @Test
    public void hexAndShortHelpers() {
        // Hex conversion uses upper case with two digits per byte, and an empty array gives an
        // empty string.
        byte[] bytes = {0x0A, (byte) 0xFF, (byte) 0xAB, 0x00};
        assertEquals("0AFFAB00", HexUtils.toHexString(bytes));
        assertEquals("0AFFAB00", Core.bytesToHex(bytes));
        assertEquals("", HexUtils.toHexString(new byte[0]));
        // shortToByte writes the low byte first: 0x1234 gives {0x34, 0x12}, and -2, which is
        // 0xFFFE, gives {0xFE, 0xFF}.
        assertArrayEquals(new byte[]{0x34, 0x12}, Core.shortToByte((short) 0x1234));
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0xFF}, Core.shortToByte((short) -2));
    }
}
