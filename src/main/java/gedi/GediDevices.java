package gedi;

import android.content.Context;

import br.com.alvonia.gedi.BaseContactless;
import br.com.alvonia.gedi.BaseInfo;
import br.com.alvonia.gedi.BaseKeyboard;
import br.com.alvonia.gedi.BaseLed;
import br.com.alvonia.gedi.BaseMsr;
import br.com.alvonia.gedi.BasePrinter;
import br.com.alvonia.gedi.BaseSmart;
import br.com.alvonia.gedi.BaseSmartCardAdapter;

/**
 * The start of the terminal's devices: creates the bridge to the terminal's services, initialises
 * it, creates each device module with it and starts the card readers. The bridge's services wait
 * until the terminal's service connects, which is delivered on the main thread, so this is
 * created on another thread.
 */
public class GediDevices {
    public final BaseLed led;
    public final BaseMsr msr;
    public final BaseSmart smart;
    public final BaseContactless contactless;
    public final BasePrinter printer;
    public final BaseInfo info;
    public final BaseKeyboard keyboard;
    public final BaseSmartCardAdapter smartCardAdapter;

    public GediDevices(Context context) {
        FactoryServiceBridge bridge = new FactoryServiceBridge(context);
        bridge.initialize();

        led = new LedImpl(bridge);
        MagneticReader magneticReader = new MagneticReader(bridge, context);
        magneticReader.startReader();
        msr = magneticReader;
        SmartCardController smartCardController = new SmartCardController(bridge, context);
        smartCardController.startReader();
        smart = smartCardController;
        contactless = new ContactlessCardReader(bridge, context);
        printer = new WangPrinter(bridge, context);
        info = new SystemInfo(bridge, context);
        keyboard = new KeyboardImpl(bridge);
        smartCardAdapter = new SmartCardAdapter(bridge);
    }
}
