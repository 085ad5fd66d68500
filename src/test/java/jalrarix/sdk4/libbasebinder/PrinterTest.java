package jalrarix.sdk4.libbasebinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jalrarix.sdk4.base.StandInBinderPool;
import jalrarix.sdk4.base.StandInSecurityService;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PrinterTest {
    private StandInSecurityService service;
    private Printer printer;

    @Before
    public void connect() throws Exception {
        service = StandInBinderPool.install();
        Application app = RuntimeEnvironment.getApplication();
        printer = CoreTest.onWorker(() -> new Printer(app));
        // Cleared after the printer is built, so whatever was recorded during construction stays
        // out of each test's expected list, which starts with the test's own first call.
        service.received.clear();
    }

    private static String repeat(char c, int count) {
        // A new char array holds count '\0' chars, and replacing them gives count copies of c:
        // repeat('W', 3) gives "WWW", and a count of 0 gives "".
        return new String(new char[count]).replace('\0', c);
    }

    @Test
    public void printStringSendsTheMeasuredLineSpacing() throws Exception {
        // Legacy graphics measure one unit per character: 900 spans two paper widths and a part.
        printer.printString("Total 10,00", Printer.Font.MONOSPACE, 24, Printer.Align.LEFT, true, false, false);
        // Unlike the first call, these three pass one more trailing flag. The expected fourth
        // value changes with the text's length: 1.0 for the short texts, 2.0 for 768 characters
        // and 3.5 for 900.
        printer.printString(repeat('W', 900), Printer.Font.DEFAULT, 24, Printer.Align.LEFT, false, false, false, true);
        printer.printString(repeat('W', 768), Printer.Font.SONG, 24, Printer.Align.CENTER, false, false, true, true);
        printer.printString("x", Printer.Font.SERIF, 20, Printer.Align.RIGHT, false, true, false, true);
        // The list comparison checks order as well as content, so each call must reach the service
        // as exactly one entry, in the order the calls were made.
        assertEquals(Arrays.asList(
                "printStringExt(Total 10,00, 0, 0.0, 1.0, 1, 24, 0, true, false, false)",
                "printStringExt(" + repeat('W', 900) + ", 0, 0.0, 3.5, 0, 24, 2, false, false, false)",
                "printStringExt(" + repeat('W', 768) + ", 0, 0.0, 2.0, 5, 24, 1, false, false, true)",
                "printStringExt(x, 0, 0.0, 1.0, 2, 20, 0, false, true, false)"),
                service.received);
    }

    @Test
    public void codesAndImagesCarryTheirTypesAndSizes() throws Exception {
        // The one-argument QR call is recorded with the text alone. The sized and aligned forms
        // add UTF-8 and an alignment: 1 when none is given and 2 for RIGHT.
        printer.printQRCode("pix");
        printer.printQRCode("pix", 200);
        printer.printQRCode("pix", 200, Printer.Align.RIGHT);
        printer.printBarCodeBase("789", Printer.BarcodeType.EAN_13, Printer.BarcodeWidth.LARGE, 80, 1);
        // Without sizes, PDF417 is recorded at 384 by 384 with alignment 1. The last form passes
        // its 300 and 120 through, with LEFT as 0.
        printer.printPDF417("doc");
        printer.printPDF417("doc", 3);
        printer.printPDF417("doc", 300, 120, Printer.Align.LEFT, 2);
        // The recorded entry names the bitmap only by its size, "64x32 bitmap", so its pixels play
        // no part in the comparison.
        printer.printImageBase(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888), 64, 32, Printer.Align.CENTER, 0);
        printer.printPaper(30);
        assertEquals(Arrays.asList("printQRCode(pix)", "printQRCode(pix, UTF-8, 200, 1)", "printQRCode(pix, UTF-8, 200, 2)",
                "printBarCodeBase(789, 7, 4, 80, 1)", "printPDF417(doc, 384, 384, 1)", "printPDF417(doc, 384, 384, 1, 3)",
                "printPDF417(doc, 300, 120, 0, 2)", "printImageBase(64x32 bitmap, 64, 32, 1, 0)", "printPaper(30)"),
                service.received);
    }

    @Test
    public void controlCallsAnswerFromTheService() throws Exception {
        service.printerStatus = 2;
        service.printerMileage = new byte[]{0x10, 0x27};
        int[] status = new int[1];
        // Four bytes for a two-byte answer: the assertion expects the two bytes the service does
        // not fill to stay 0.
        byte[] mileage = new byte[4];
        printer.printInit();
        // The call itself returns 0, while the status, 2, comes back through the one-element
        // array.
        assertEquals(0, printer.getPrinterStatus(status));
        assertEquals(2, status[0]);
        printer.setGrayLevel(3);
        // true is recorded as setCustomFont(01) and false as setCustomFont(00).
        printer.enableCustomFont(true);
        printer.enableCustomFont(false);
        assertEquals(0, printer.Get_ClearPrinterMileage(1, mileage));
        assertArrayEquals(new byte[]{0x10, 0x27, 0, 0}, mileage);
        // Changed only now, so printFinish alone answers -1 while the earlier calls were still
        // asserted to return 0.
        service.status = -1;
        assertEquals(-1, printer.printFinish());
        // printInit is expected first, although its return value is never checked.
        assertEquals(Arrays.asList("printInit()", "getPrinterStatus()", "setGrayLevel(3)", "setCustomFont(01)",
                "setCustomFont(00)", "getClearPrinterMileage(1)", "printFinish()"), service.received);
    }
}
