/*
 * DeviceServiceManager is a singleton that finds the device service by name through
 * ServiceManager. It hands out that service's printer and camera objects, tracks a print's outcome
 * through a listener with reset and await, and drives barcode decoding. Decoded codes reach the
 * native side, which ShadowDeviceServiceManager records. Decoding starts again on the main looper
 * after a read, and a decode error is kept until decoding is started again. Each test clears the
 * static instance first so that no state leaks between tests.
 */
package br.com.miralor.sk210;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.topwise.cloudpos.aidl.StandInDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceServiceManager.class)
public class DeviceServiceManagerTest {
    /**
     * Each test gets a new manager through the freshManager setup method.
     */
    private DeviceServiceManager manager;

    @Before
    public void freshManager() {
        // The manager is a process-wide singleton; each test starts from a new one.
        ReflectionHelpers.setStaticField(DeviceServiceManager.class, "instance", null);
        // The static field is null at this point, so getInstance creates a new manager.
        manager = DeviceServiceManager.getInstance();
    }

    @Test
    public void findsPrinterAndCameraThroughTheNamedService() {
        // Repeated getInstance calls return the same object.
        assertSame(manager, DeviceServiceManager.getInstance());
        // bindDeviceService returns true while isBind stays false, so lookups cannot depend on
        // isBind. The following steps show that the getters look the service up by name on each
        // call.
        assertTrue(manager.bindDeviceService(RuntimeEnvironment.getApplication()));
        assertFalse(manager.isBind());
        // With the named service unavailable, both getters return null instead of throwing.
        ShadowServiceManager.setServiceAvailability(StandInDeviceService.NAME, false);
        assertNull(manager.getPrintManager());
        assertNull(manager.getCameraManager());

        // The service is registered only after binding. The getters still find it, which shows the
        // lookup happens on each call and is not cached at bind time.
        StandInDeviceService service = StandInDeviceService.register();
        assertSame(service.printer, manager.getPrintManager());
        assertSame(service.scanner, manager.getCameraManager());
    }

    @Test
    public void printCompletesOrFailsWithItsCode() throws Exception {
        StandInDeviceService service = StandInDeviceService.register();
        manager.bindDeviceService(RuntimeEnvironment.getApplication());
        // The print manager is cast to the registered Printer type so the test can trigger prints
        // and choose how they end.
        StandInDeviceService.Printer printer = (StandInDeviceService.Printer) manager.getPrintManager();

        // reset puts the status back to NONE. It must come before the print starts, or an outcome
        // from an earlier print would end await at once.
        manager.reset();
        assertEquals(DeviceServiceManager.Status.NONE, manager.getStatus());
        // The printer reports through the manager's listener. await(5000) returns when that report
        // arrives, or after 5000 ms.
        printer.print(manager.printerListener());
        manager.await(5000);
        assertEquals(DeviceServiceManager.Status.COMPLETED, manager.getStatus());

        manager.reset();
        // endPrintsWith(3) makes the next print end in error code 3. The manager is expected to
        // keep that code and set the status to ERROR.
        printer.endPrintsWith(3);
        printer.print(manager.printerListener());
        manager.await(5000);
        assertEquals(DeviceServiceManager.Status.ERROR, manager.getStatus());
        assertEquals(3, manager.getErrorCode());
    }

    @Test
    public void noPrintCallbackTimesOut() {
        manager.reset();
        // No print is started, so nothing reports. await gives up after 50 ms and marks the status
        // TIMEOUT.
        manager.await(50);
        assertEquals(DeviceServiceManager.Status.TIMEOUT, manager.getStatus());
    }

    @Test
    public void decodedCodeReachesNativeSideAndDecodingRestarts() {
        StandInDeviceService service = StandInDeviceService.register();
        manager.bindDeviceService(RuntimeEnvironment.getApplication());
        ShadowDeviceServiceManager nativeSide = Shadow.extract(manager);

        // The scanner will return this code when decoding starts.
        service.scanner.setCode("7891000315507");
        manager.startDecode();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("7891000315507"), nativeSide.getDecoded());
        // After a code is read, the manager stops the scanner once, and the code reaches the
        // native side exactly once.
        assertEquals(1, service.scanner.stops);

        // A null code means the next decode round reads nothing.
        service.scanner.setCode(null);
        // Advancing the main looper by 2 seconds lets the delayed restart run, so starts reaches
        // 2. That restart reads nothing and needs no extra stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, service.scanner.starts.size());
        assertEquals(Collections.singletonList("7891000315507"), nativeSide.getDecoded());
        assertEquals(1, service.scanner.stops);

        // stopDecode stops the scanner, bringing the total to 2.
        manager.stopDecode();
        assertEquals(2, service.scanner.stops);
    }

    @Test
    public void decodingWithoutTheServiceIsSkipped() {
        manager.bindDeviceService(RuntimeEnvironment.getApplication());
        // The service is unavailable, so startDecode and stopDecode must do nothing and must not
        // throw.
        ShadowServiceManager.setServiceAvailability(StandInDeviceService.NAME, false);
        manager.startDecode();
        manager.stopDecode();

        StandInDeviceService service = StandInDeviceService.register();
        manager.startDecode();
        // The earlier start, made without the service, left no state that blocks this one. Exactly
        // one start reaches the scanner.
        assertEquals(1, service.scanner.starts.size());
    }

    @Test
    public void decodeErrorIsKeptUntilDecodingStartsAgain() {
        StandInDeviceService service = StandInDeviceService.register();
        manager.bindDeviceService(RuntimeEnvironment.getApplication());
        ShadowDeviceServiceManager nativeSide = Shadow.extract(manager);

        // failWith(8) makes the scanner report error code 8 when decoding starts.
        service.scanner.failWith(8);
        manager.startDecode();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, manager.getErrorCode());
        // An error adds nothing to the decoded list.
        assertTrue(nativeSide.getDecoded().isEmpty());

        // Still decoding after an error: a second start is skipped.
        manager.startDecode();
        // A second startDecode while the error is still held is skipped, so the scanner still
        // shows one start.
        assertEquals(1, service.scanner.starts.size());

        manager.stopDecode();
        service.scanner.setCode("123");
        manager.startDecode();
        // Starting again after a stop clears the kept error to 0 before any new code arrives.
        assertEquals(0, manager.getErrorCode());
        shadowOf(Looper.getMainLooper()).idle();
        // The new code reaches the native side only after the main looper runs the posted result.
        assertEquals(Arrays.asList("123"), nativeSide.getDecoded());
    }
}
