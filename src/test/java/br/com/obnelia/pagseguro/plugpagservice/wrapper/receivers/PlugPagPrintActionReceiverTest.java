/*
 * Tests how PlugPagPrintActionReceiver dispatches broadcasts to the static print listener. Each
 * receive installs a recording listener and hands the intent straight to onReceive. On
 * ACTION_PRINT_LISTENER, a PP_ACTION of 6 builds a PlugPagTransactionResult from the extras and
 * passes it to onPrint, and another action value passes a PlugPagException built from the error
 * extras to onError. A broadcast with any other action calls neither.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.obnelia.pagseguro.plugpagservice.wrapper.CardIssuerNationality;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.exception.PlugPagException;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.listeners.PlugPagPrintActionListener;

@RunWith(RobolectricTestRunner.class)
public class PlugPagPrintActionReceiverTest {
    /**
     * onPrint adds two entries, the phone number and then the result, while onError adds one, so
     * the indexes in the assertions follow from this.
     */
    private final List<Object> calls = new ArrayList<>();

    private void receive(Intent intent) {
        // The listener is static on the companion, so it is set before each delivery and cleared
        // after each test to keep it from reaching other tests.
        PlugPagPrintActionReceiver.Companion.setPrintListener(new PlugPagPrintActionListener() {
            @Override
            public void onPrint(String phoneNumber, PlugPagTransactionResult result, OnFinishPlugPagPrintActions actions) {
                calls.add(phoneNumber);
                calls.add(result);
            }

            @Override
            public void onError(PlugPagException exception) {
                calls.add(exception);
            }
        });
        new PlugPagPrintActionReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @After
    public void clearListener() {
        PlugPagPrintActionReceiver.Companion.setPrintListener(null);
    }

    @Test
    public void aPrintBroadcastGivesOnPrintTheTransactionFromItsExtras() {
        // The extras are mapped as follows: nationality 2 becomes INTERNATIONAL, the payment type
        // string "3" becomes the int 3, installments stays the char '2', and the card brand, never
        // given, is null.
        receive(new Intent(PlugPagPrintActionReceiver.ACTION_PRINT_LISTENER).putExtra("PP_ACTION", 6)
                .putExtra("PP_TRANSACTION_CODE", "TC1").putExtra("PP_AMOUNT", "2590")
                .putExtra("PP_CARD_ISSUER_NATIONALITY", 2).putExtra("PP_PAYMENT_TYPE", "3")
                .putExtra("PP_INSTALLMENTS", '2').putExtra("PP_PHONE_NUMBER", "81999990000"));
        assertEquals("81999990000", calls.get(0));
        PlugPagTransactionResult result = (PlugPagTransactionResult) calls.get(1);
        assertEquals("TC1", result.getTransactionCode());
        assertEquals("2590", result.getAmount());
        assertEquals(CardIssuerNationality.INTERNATIONAL, result.getCardIssuerNationality());
        assertEquals(3, result.getPaymentType());
        assertEquals(Character.valueOf('2'), result.getInstallments());
        assertNull(result.getCardBrand());
    }

    @Test
    public void anyOtherPrintActionGivesOnErrorAndOtherBroadcastsNothing() {
        receive(new Intent(PlugPagPrintActionReceiver.ACTION_PRINT_LISTENER).putExtra("PP_ACTION", 5)
                .putExtra("PP_ERROR_MESSAGE", "paper out").putExtra("PP_ERROR_CODE", "P1"));
        PlugPagException error = (PlugPagException) calls.get(0);
        assertEquals("paper out", error.getMessage());
        assertEquals("P1", error.getErrorCode());

        // calls persists across both receives, so a size of 1 means the foreign action added
        // nothing after the earlier onError.
        receive(new Intent("some.other.ACTION").putExtra("PP_ACTION", 6));
        assertEquals(1, calls.size());
    }
}
