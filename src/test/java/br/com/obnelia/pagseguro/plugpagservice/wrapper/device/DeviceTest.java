/*
 * Tests serial number lookup in Device and the model and serial reported by DeviceInformation.
 * Each source that the setup fills with "unknown" or a blank counts as having no serial, so the
 * later sources decide.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.device;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * DeviceInformation keeps its first answers for as long as its class is loaded: naming its package
 * here gives this class a sandbox of its own, so those answers are this test's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "br.com.obnelia.pagseguro.plugpagservice.wrapper.device")
public class DeviceTest {

    /**
     * Build serial "unknown", a blank ro.serialno and persist.sys.SN "unknown" must all be skipped
     * as empty.
     */
    @Before
    public void noSerialInTheFirstSources() {
        ShadowBuild.setSerial("unknown");
        ShadowSystemProperties.override("ro.serialno", " ");
        ShadowSystemProperties.override("persist.sys.SN", "unknown");
    }

    @Test
    public void deviceSerialNumberComesFromTheFirstSourceThatHasOne() {
        // Both later sources are set, and persist.sys.device.sn wins over gsm.sn1.
        ShadowSystemProperties.override("persist.sys.device.sn", "SN-DEVICE");
        ShadowSystemProperties.override("gsm.sn1", "SN-GSM");
        assertEquals("SN-DEVICE", new Device(RuntimeEnvironment.getApplication()).getSerialNumber());
    }

    @Test
    public void deviceInformationTellsTheA930WithACameraApart() {
        ShadowBuild.setModel("A930");
        // The A930 model together with ro.camera.number "02" gives the PagBank model
        // "PAX_A930_BGWC", and ril.serialnumber is chosen over sys.serialnumber.
        ShadowSystemProperties.override("ro.camera.number", "02");
        ShadowSystemProperties.override("ril.serialnumber", "SN-RIL");
        ShadowSystemProperties.override("sys.serialnumber", "SN-SYS");
        assertEquals("A930", DeviceInformation.INSTANCE.getModel());
        assertEquals("PAX_A930_BGWC", DeviceInformation.INSTANCE.getPagBankModel());
        assertEquals("SN-RIL", DeviceInformation.INSTANCE.getSerialNumber());
    }
}
