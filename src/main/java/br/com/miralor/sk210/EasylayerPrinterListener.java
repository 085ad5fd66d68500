/*
 * Waits for the outcome of an Easylayer print request and keeps that outcome for the caller. The
 * caller calls reset, then await with a timeout. Meanwhile onPrinterError or onPrinterSuccessful
 * records the status, code and message, then meets the waiting thread at a two-party
 * CyclicBarrier.
 */
package br.com.miralor.sk210;

import android.util.Log;

import br.com.alvonia.easylayer.printer.Printer;
import br.com.alvonia.easylayer.printer.PrinterError;

import java.util.Locale;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Listener da impressora Easylayer.
 */
public class EasylayerPrinterListener implements Printer.Listener {
    public enum Status {
        /**
         * Nenhum status.
         */
        NONE,
        /**
         * Ocorreu o timeout de callback do serviço.
         */
        TIMEOUT,
        /**
         * Voltou o callback do serviço porém com erro de impressão.
         */
        ERROR,
        /**
         * Voltou o callback do serviço de impressão completo.
         */
        COMPLETED
    }

    private final static String TAG = EasylayerPrinterListener.class.getSimpleName();
    /**
     * The two parties are the thread waiting in await and the printer callback thread.
     */
    private CyclicBarrier cyclicBarrier;
    private Status status;
    private int errorCode;
    private String errorMessage;

    public EasylayerPrinterListener() {
        cyclicBarrier = new CyclicBarrier(2);
    }

    /**
     * Reinicia o estado da chamada da impressão para uma nova chamada.
     */
    public void reset() {
        // Clears a barrier broken by a previous timeout; otherwise the next await would fail
        // immediately.
        cyclicBarrier.reset();
        status = Status.NONE;
        errorCode = 0;
        errorMessage = "";
    }

    /**
     * Método de espera de retorno da chamada do serviço.
     */
    public void await(long timeout) {
        try {
            // A timeout breaks the barrier, so a late callback returns at once from its own await
            // with BrokenBarrierException.
            cyclicBarrier.await(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            Log.e(TAG, e.toString(), e);
            status = Status.TIMEOUT;
        } catch (InterruptedException | BrokenBarrierException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    @Override
    public void onPrinterError(final PrinterError error) {
        // Locale.US keeps the number formatting the same whatever the device locale is.
        final String logMessage = String.format(Locale.US,
                "Id: [%d] | Code: [%d] | Cause: [\"%s\"]",
                error.getRequestId(),
                error.getCode(),
                error.getCause());

        Log.e(TAG, "[onPrinterError] " + logMessage);
        // Fields are written before the barrier, so the waiting thread sees them after await
        // returns.
        status = Status.ERROR;
        errorCode = error.getCode();
        errorMessage = error.getCause();
        try {
            cyclicBarrier.await();
        } catch (InterruptedException | BrokenBarrierException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    @Override
    public void onPrinterSuccessful(final int requestId) {
        final String logMessage = String.format(
                Locale.US,
                "Id: [%d]",
                requestId);

        Log.d(TAG, "[onPrinterSuccessful] " + logMessage);
        // On success, errorCode and errorMessage keep their reset values of zero and an empty
        // string.
        status = Status.COMPLETED;
        try {
            cyclicBarrier.await();
        } catch (InterruptedException | BrokenBarrierException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Null until reset is first called.
     */
    public Status getStatus() {
        return status;
    }
}
