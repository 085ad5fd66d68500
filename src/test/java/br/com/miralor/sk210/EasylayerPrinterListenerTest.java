/*
 * EasylayerPrinterListener's reset and await handshake is tested here. A report from another
 * thread ends await with COMPLETED, or with ERROR plus the error's code and message. Without a
 * report, await ends in TIMEOUT. reset clears the status to NONE and the message to an empty
 * string.
 */
package br.com.miralor.sk210;

import static org.junit.Assert.assertEquals;

import br.com.alvonia.easylayer.printer.PrinterError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasylayerPrinterListenerTest {
    /**
     * JUnit makes a new test instance per test, so each test has its own listener.
     */
    private final EasylayerPrinterListener listener = new EasylayerPrinterListener();

    /** Plays the printer, which reports from a thread of its own. */
    private void printerReports(Runnable report) {
        // The report comes from a separate thread, so await on the test thread must be woken by
        // the listener. A report made on the same thread before await would not test that wake-up.
        new Thread(report).start();
    }

    @Test
    public void awaitEndsOnSuccess() {
        // reset comes before the report starts. Resetting after the thread starts could wipe out
        // an outcome that has already arrived.
        listener.reset();
        // The value 41 passed on success is not kept as an error code, which reads 0 afterward.
        printerReports(() -> listener.onPrinterSuccessful(41));
        listener.await(5000);
        assertEquals(EasylayerPrinterListener.Status.COMPLETED, listener.getStatus());
        assertEquals(0, listener.getErrorCode());
    }

    @Test
    public void awaitEndsOnErrorWithItsCodeAndCause() {
        listener.reset();
        // Of PrinterError's arguments, the test expects the second one, 5, to become the error
        // code (not 42), and the text to become the message.
        printerReports(() -> listener.onPrinterError(new PrinterError(42, 5, "sem papel")));
        listener.await(5000);
        assertEquals(EasylayerPrinterListener.Status.ERROR, listener.getStatus());
        assertEquals(5, listener.getErrorCode());
        assertEquals("sem papel", listener.getErrorMessage());

        listener.reset();
        assertEquals(EasylayerPrinterListener.Status.NONE, listener.getStatus());
        // After reset, the message is an empty string, not null, so callers can use it without a
        // null check.
        assertEquals("", listener.getErrorMessage());
        // No report follows this reset, so the 50 ms wait expires and sets TIMEOUT.
        listener.await(50);
        assertEquals(EasylayerPrinterListener.Status.TIMEOUT, listener.getStatus());
    }
}
