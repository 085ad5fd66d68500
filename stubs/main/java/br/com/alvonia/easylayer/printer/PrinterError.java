// Stand-in for the easylayer printer's error report (outside code that can't be had here). Only
// the members EasylayerPrinterListener reads; it holds what it is built with.
package br.com.alvonia.easylayer.printer;

public class PrinterError {
    private final int requestId;
    private final int code;
    private final String cause;

    public PrinterError(int requestId, int code, String cause) {
        this.requestId = requestId;
        this.code = code;
        this.cause = cause;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getCode() {
        return code;
    }

    public String getCause() {
        return cause;
    }
}
