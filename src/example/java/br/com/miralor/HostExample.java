package br.com.miralor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;

import br.com.mibeza.payment.sdk.core.PositivoPaymentSdk;
import br.com.mibeza.payment.sdk.internal.model.RequestData;
import br.com.mibeza.payment.sdk.internal.model.TransactionRequest;
import br.com.mibeza.payment.sdk.internal.model.TransactionResponse;
import br.com.mibeza.payment.sdk.internal.model.TransactionResponseData;
import br.com.mibeza.payment.sdk.internal.model.TransactionStatusEnum;
import br.com.miralor.sat.epson.EpsonSatGerLibWrapper;
import br.com.miralor.sat.epson.ShadowEpsonSatGerLibWrapper;
import br.com.miralor.sk210.DeviceServiceManager;
import br.com.miralor.sk210.ShadowDeviceServiceManager;
import com.topwise.cloudpos.aidl.StandInDeviceService;

/**
 * Plays the host of each part once under Robolectric and prints what comes back. Run it with the
 * README's example command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceServiceManager.class, ShadowEpsonSatGerLibWrapper.class})
public class HostExample {
    private static final PositivoPaymentSdk SDK = PositivoPaymentSdk.INSTANCE;

    @Test
    public void run() {
        paymentRoundTrip();
        customerDisplay();
        deviceBridge();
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

    private void deviceBridge() {
        StandInDeviceService service = StandInDeviceService.register();
        DeviceServiceManager devices = DeviceServiceManager.getInstance();
        devices.bindDeviceService(RuntimeEnvironment.getApplication());
        service.scanner.setCode("7891000315507");
        devices.startDecode();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("native side got the code: "
                + ((ShadowDeviceServiceManager) Shadow.extract(devices)).getDecoded());

        devices.reset();
        ((StandInDeviceService.Printer) devices.getPrintManager()).print(devices.printerListener());
        devices.await(5000);
        System.out.println("print ended: " + devices.getStatus());

        EpsonSatGerLibWrapper sat = new EpsonSatGerLibWrapper();
        sat.CreateSatGerLib(RuntimeEnvironment.getApplication());
        System.out.println("SAT answers: " + sat.ConsultarStatusOperacional(1, "12345678"));
    }
}
