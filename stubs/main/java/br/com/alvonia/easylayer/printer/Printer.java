// Stand-in for the easylayer printer (outside code that can't be had here). Only its Listener,
// which EasylayerPrinterListener implements.
package br.com.alvonia.easylayer.printer;

public class Printer {
    /**
     * Told how a print request ended.
     */
    public interface Listener {
        void onPrinterError(PrinterError error);

        void onPrinterSuccessful(int requestId);
    }
}
