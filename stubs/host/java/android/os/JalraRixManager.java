package android.os;

/**
 * Stand-in for the terminal image's system manager, android.os.JalraRixManager, which the device
 * bridge (gedi.FactoryServiceBridge) creates and calls by reflection: only the members the device
 * modules call. setCustomerSN keeps the number it is given for getCustomerSN; the image version
 * number is set by the caller beforehand. The state is static because the bridge creates its own
 * instance.
 */
public class JalraRixManager {
    public static volatile String customerSn;
    public static volatile int imgVersionNumber;

    public String getCustomerSN() {
        return customerSn;
    }

    public void setCustomerSN(String sn) {
        customerSn = sn;
    }

    public int imgVersionNumberGet() {
        return imgVersionNumber;
    }
}
