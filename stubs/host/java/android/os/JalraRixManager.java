package android.os;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal image's system manager, android.os.JalraRixManager, which the device
 * bridge (gedi.FactoryServiceBridge) creates and calls by reflection: only the members the device
 * modules call. setCustomerSN keeps the number it is given for getCustomerSN; the image version
 * number is set by the caller beforehand. The state is static because the bridge creates its own
 * instance. setCard2Type keeps the type for getCard2Type and records each in card2Types.
 */
public class JalraRixManager {
    public static volatile String customerSn;
    public static volatile int imgVersionNumber;
    public static volatile int card2Type;
    public static final List<Integer> card2Types = new ArrayList<>();

    public String getCustomerSN() {
        return customerSn;
    }

    public void setCustomerSN(String sn) {
        customerSn = sn;
    }

    public int imgVersionNumberGet() {
        return imgVersionNumber;
    }

    public int getCard2Type() {
        return card2Type;
    }

    public void setCard2Type(int type) {
        card2Types.add(type);
        card2Type = type;
    }
}
