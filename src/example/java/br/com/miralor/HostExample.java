package br.com.miralor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

import br.com.miralor.host.PaymentServiceStandIn;
import br.com.mibeza.payment.sdk.core.PositivoPaymentSdk;
import br.com.mibeza.payment.sdk.internal.model.RequestData;
import br.com.mibeza.payment.sdk.internal.model.TransactionRequest;
import br.com.mibeza.payment.sdk.internal.model.TransactionResponse;
import br.com.mibeza.payment.sdk.internal.model.TransactionResponseData;
import br.com.mibeza.payment.sdk.internal.model.TransactionStatusEnum;
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNearFieldCardData;

/**
 * Plays the host of each part once under Robolectric and prints what comes back. Run it with the
 * README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static final PositivoPaymentSdk SDK = PositivoPaymentSdk.INSTANCE;

    @Test
    public void run() {
        paymentRoundTrip();
        customerDisplay();
        paymentWrapper();
    }

    private void paymentRoundTrip() {
        Intent start = SDK.createTransactionData(RuntimeEnvironment.getApplication(),
                new TransactionRequest("ORDER-42", 2590L)).getTransactionIntent();
        System.out.println("caller sends: " + start);

        Activity paymentApp = Robolectric.buildActivity(Activity.class, start).setup().get();
        RequestData request = SDK.unpackTransactionRequestData(paymentApp.getIntent().getExtras());
        System.out.println("payment app reads: " + request);
        SDK.respondTransaction(paymentApp, PositivoPaymentSdk.RESULT_CODE_SUCCESS,
                new TransactionResponseData(new TransactionResponse(request.getTransactionRequest().getAmount(),
                        TransactionStatusEnum.APPROVED, request.getTransactionRequest().getTransactReference())));

        Intent answer = shadowOf(paymentApp).getResultIntent();
        System.out.println("caller reads (result " + shadowOf(paymentApp).getResultCode() + "): "
                + SDK.unpackTransactionResponseData(answer.getExtras()));
    }

    private void paymentWrapper() {
        PaymentServiceStandIn service = PaymentServiceStandIn.wire();
        service.setUserProfile("Recife", "Rua A, 1", "12345678000199", null, "Loja Ltda", "Loja", "PE",
                "loja@example.com");
        service.setCard(new PaymentServiceStandIn.Card(NFCData.ONLY_M, (byte) 1, new byte[] {1, 2, 3, 4}, null)
                .block(1, "Miralor card".getBytes()));
        PlugPag plugPag = new PlugPag(RuntimeEnvironment.getApplication());
        try {
            System.out.println("user profile: " + PaymentServiceStandIn.callFromWorker(plugPag::getUserData));
            PlugPagNearFieldCardData card = new PlugPagNearFieldCardData();
            card.setEndSlot(1);
            System.out.println("NFC card, slot 1: "
                    + PaymentServiceStandIn.callFromWorker(() -> plugPag.readFromNFCCard(card)).getSlots()[1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void customerDisplay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int displayId = ShadowDisplayManager.addDisplay("w480dp-h320dp");
        CustomerDisplayWebPresentation presentation = new CustomerDisplayWebPresentation(activity,
                activity.getSystemService(DisplayManager.class).getDisplay(displayId));
        presentation.show();
        presentation.loadURL("https://shop.test/cart", false);

        ViewGroup frame = (ViewGroup) ((ViewGroup) presentation.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("display " + presentation.getDisplay().getDisplayId() + " shows: "
                + shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
    }
}
