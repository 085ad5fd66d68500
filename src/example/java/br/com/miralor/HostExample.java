/*
 * Runs each integration once as a Robolectric test and prints what each side sees, with the device
 * service manager and the SAT library wrapper replaced by their shadow classes. run calls seven
 * scenarios in a fixed order. Each scenario sets up its own service objects through wire, register
 * or install rather than sharing them. Work on other threads is driven forward by idling the main
 * looper. The scenarios that use worker threads or PaymentServiceStandIn.callFromWorker catch
 * checked exceptions and rethrow them as IllegalStateException, so any failure fails the single
 * test.
 */
package br.com.miralor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;

import br.com.miralor.host.PaymentServiceStandIn;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_Tracks;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;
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
import gedi.GediDevices;
import jalrarix.sdk4.base.StandInBinderPool;
import jalrarix.sdk4.base.StandInSecurityService;
import jalrarix.sdk4.libbasebinder.Core;
import jalrarix.sdk4.libbasebinder.HexUtils;
import jalrarix.sdk4.libbasebinder.Printer;
import br.com.obnelia.pagseguro.plugpag.terminallib.wrapper.parameters.NFCData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagActivationData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagNearFieldCardData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPaymentData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagVoidData;

import java.util.concurrent.FutureTask;

/**
 * Plays the host of each part once under Robolectric and prints what comes back. Run it with the
 * README's example command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceServiceManager.class, ShadowEpsonSatGerLibWrapper.class})
public class HostExample {
    // One singleton serves both ends of the payment round trip: it builds the caller's intent,
    // unpacks it on the payment side, writes the answer there and unpacks the result for the
    // caller.
    private static final PositivoPaymentSdk SDK = PositivoPaymentSdk.INSTANCE;

    // The only test method: every scenario runs inside it, so an exception in an earlier call
    // stops all the later ones.
    @Test
    public void run() {
        paymentRoundTrip();
        customerDisplay();
        deviceBridge();
        terminalClient();
        paymentWrapper();
        terminalDevices();
        paymentWrapperPayments();
    }

    private void paymentRoundTrip() {
        // Gives the application's package info a version name before the transaction intent is
        // built; the same application object supplies both the package manager and the package
        // name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0";
        // The request carries reference ORDER-42 and amount 2590, and the response below echoes
        // both back unchanged.
        Intent start = SDK.createTransactionData(RuntimeEnvironment.getApplication(),
                new TransactionRequest("ORDER-42", 2590L)).getTransactionIntent();
        System.out.println("caller sends: " + start);

        // Building the activity from the start intent makes getIntent return that intent, so the
        // payment side reads exactly what the caller sent; setup takes the activity through
        // create, start and resume.
        Activity paymentApp = Robolectric.buildActivity(Activity.class, start).setup().get();
        RequestData request = SDK.unpackTransactionRequestData(paymentApp.getIntent().getExtras());
        System.out.println("payment app reads: " + request);
        // The response reuses the request's own amount and reference, so the caller reads back
        // 2590 and ORDER-42 with status APPROVED.
        SDK.respondTransaction(paymentApp, PositivoPaymentSdk.RESULT_CODE_SUCCESS,
                new TransactionResponseData(new TransactionResponse(request.getTransactionRequest().getAmount(),
                        TransactionStatusEnum.APPROVED, request.getTransactionRequest().getTransactReference())));

        // The activity's shadow keeps the result intent and code it was given, and the caller side
        // reads them here in place of an onActivityResult callback.
        Intent answer = shadowOf(paymentApp).getResultIntent();
        System.out.println("caller reads (result " + shadowOf(paymentApp).getResultCode() + "): "
                + SDK.unpackTransactionResponseData(answer.getExtras()));
    }

    private void paymentWrapper() {
        // The service is configured before PlugPag is created and before any call goes through it.
        PaymentServiceStandIn service = PaymentServiceStandIn.wire();
        service.setUserProfile("Recife", "Rua A, 1", "12345678000199", null, "Loja Ltda", "Loja", "PE",
                "loja@example.com");
        service.setCard(new PaymentServiceStandIn.Card(NFCData.ONLY_M, (byte) 1, new byte[] {1, 2, 3, 4}, null)
                .block(1, "Miralor card".getBytes()));
        PlugPag plugPag = new PlugPag(RuntimeEnvironment.getApplication());
        try {
            System.out.println("user profile: " + PaymentServiceStandIn.callFromWorker(plugPag::getUserData));
            PlugPagNearFieldCardData card = new PlugPagNearFieldCardData();
            // End slot 1 reaches the block that was given data above, and index 1 of the returned
            // slots is the one printed.
            card.setEndSlot(1);
            System.out.println("NFC card, slot 1: "
                    + PaymentServiceStandIn.callFromWorker(() -> plugPag.readFromNFCCard(card)).getSlots()[1]);
        } catch (Exception e) {
            // Wraps any checked failure so that run, which declares none, fails the test.
            throw new IllegalStateException(e);
        }
    }

    private void paymentWrapperPayments() {
        PaymentServiceStandIn service = PaymentServiceStandIn.wire();
        // This code matches the one passed to initializeAndActivatePinpad below.
        service.setActivationCode("ACT-2026");
        service.setPaymentCard("VISA", "411111", "1111", "MARIA SILVA");
        PlugPag plugPag = new PlugPag(RuntimeEnvironment.getApplication());
        try {
            System.out.println("activation: " + PaymentServiceStandIn.callFromWorker(
                    () -> plugPag.initializeAndActivatePinpad(new PlugPagActivationData("ACT-2026"))));
            // Credit payment of 2590 in 3 installments with INSTALLMENT_TYPE_PARC_VENDEDOR and
            // reference ORDER-43; the three false flags are passed as they stand.
            System.out.println("payment: " + PaymentServiceStandIn.callFromWorker(() -> plugPag.doPayment(
                    new PlugPagPaymentData(PlugPag.TYPE_CREDITO, 2590, PlugPag.INSTALLMENT_TYPE_PARC_VENDEDOR, 3,
                            "ORDER-43", false, false, false))));
            // Fetched after doPayment so that it refers to that payment; its code and id feed the
            // void, which therefore has to run last.
            PlugPagTransactionResult last = PaymentServiceStandIn.callFromWorker(plugPag::getLastApprovedTransaction);
            System.out.println("last approved: " + last);
            System.out.println("void: " + PaymentServiceStandIn.callFromWorker(() -> plugPag.voidPayment(
                    new PlugPagVoidData(last.getTransactionCode(), last.getTransactionId(), false))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void customerDisplay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // addDisplay adds a second display with the given qualifiers, 480 by 320 dp, and returns
        // its id. The presentation is built with an activity context on that display.
        int displayId = ShadowDisplayManager.addDisplay("w480dp-h320dp");
        CustomerDisplayWebPresentation presentation = new CustomerDisplayWebPresentation(activity,
                activity.getSystemService(DisplayManager.class).getDisplay(displayId));
        presentation.show();
        presentation.loadURL("https://shop.test/cart", false);

        // Walks from the content view to its first child frame, then to that frame's first child,
        // which the cast expects to be the WebView the presentation loaded the URL into.
        ViewGroup frame = (ViewGroup) ((ViewGroup) presentation.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("display " + presentation.getDisplay().getDisplayId() + " shows: "
                + shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
    }

    private void deviceBridge() {
        StandInDeviceService service = StandInDeviceService.register();
        DeviceServiceManager devices = DeviceServiceManager.getInstance();
        devices.bindDeviceService(RuntimeEnvironment.getApplication());
        // The code is set before startDecode is called, so the decode started next has a value to
        // yield, and the shadow later exposes that value.
        service.scanner.setCode("7891000315507");
        devices.startDecode();
        // Runs any tasks pending on the main looper before the shadow's decoded value is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("native side got the code: "
                + ((ShadowDeviceServiceManager) Shadow.extract(devices)).getDecoded());

        // The print is started with the manager's own listener, and getStatus is read only after
        // await(5000) returns.
        devices.reset();
        ((StandInDeviceService.Printer) devices.getPrintManager()).print(devices.printerListener());
        devices.await(5000);
        System.out.println("print ended: " + devices.getStatus());

        // The wrapper is initialised with the application before it is queried; its shadow class,
        // listed in the Config annotation, is active for these calls.
        EpsonSatGerLibWrapper sat = new EpsonSatGerLibWrapper();
        sat.CreateSatGerLib(RuntimeEnvironment.getApplication());
        System.out.println("SAT answers: " + sat.ConsultarStatusOperacional(1, "12345678"));
    }

    private void terminalClient() {
        StandInSecurityService service = StandInBinderPool.install();
        // The version string is set on the service before Core and Printer are built, and
        // core.getSDKVersion is printed once they have connected.
        service.sdkVersion = "example sdk 1.0";
        // Both clients are built on a worker thread, which leaves the main thread free to idle the
        // looper that the connection needs.
        FutureTask<Object[]> connect = new FutureTask<>(() -> new Object[]{
                new Core(RuntimeEnvironment.getApplication()), new Printer(RuntimeEnvironment.getApplication())});
        new Thread(connect).start();
        try {
            // The pool connects through the main looper while the worker waits for it.
            while (!connect.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // get returns at once because the task is done; a constructor failure arrives as an
            // ExecutionException and is rethrown below.
            Core core = (Core) connect.get()[0];
            Printer printer = (Printer) connect.get()[1];
            System.out.println("terminal sdk: " + core.getSDKVersion());

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Fourteen buttons, each 20 by 40 pixels, sit side by side in a LinearLayout, which is
            // horizontal by default, so key k starts at x = 20k and the row is 280 pixels wide.
            LinearLayout pad = new LinearLayout(activity);
            Button[] keys = new Button[14];
            for (int k = 0; k < keys.length; k++) {
                keys[k] = new Button(activity);
                pad.addView(keys[k], new LinearLayout.LayoutParams(20, 40));
            }
            activity.setContentView(pad);
            // Lets the layout pass run, so the buttons have their sizes and positions before they
            // are handed to generatePINPrepareData.
            shadowOf(Looper.getMainLooper()).idle();
            byte[] pos = new byte[113];
            // The 14 buttons are passed in order, and the filled 113-byte buffer is then passed
            // whole to writeCallBackData.
            int laidOut = core.generatePINPrepareData(pos, keys[0], keys[1], keys[2], keys[3], keys[4], keys[5], keys[6],
                    keys[7], keys[8], keys[9], keys[10], keys[11], keys[12], keys[13], activity);
            core.writeCallBackData(pos, pos.length);
            printer.printString("Total 25,90", Printer.Font.MONOSPACE, 24, Printer.Align.LEFT, true, false, false);
            System.out.println("pin pad laid out (" + laidOut + "); the terminal received:");
            // Prints each call entry that service.received collected during this scenario.
            for (String line : service.received) {
                System.out.println("  " + line);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void terminalDevices() {
        // Set before GediDevices is built; BaseInfo.ProductNameGet returns Build.MODEL, which
        // ShadowBuild sets here.
        ShadowBuild.setModel("GPOS700");
        StandInSecurityService service = StandInBinderPool.install();
        FutureTask<GediDevices> start = new FutureTask<>(() -> new GediDevices(RuntimeEnvironment.getApplication()));
        new Thread(start).start();
        try {
            // The pool connects through the main looper; the contactless reader opens last, in the
            // background.
            while (!start.isDone() || !service.received.contains("openCloseCardReader(2, 1)")) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            GediDevices devices = start.get();
            System.out.println("product name: " + devices.info.ProductNameGet());

            // Cleared so that the list printed below holds only the calls made by DrawStringExt,
            // DrawBlankLine and Output.
            service.received.clear();
            devices.printer.DrawStringExt(new GEDI_PRNTR_st_StringConfig(new Paint()), "COFFEE 1 x 4,50");
            devices.printer.DrawBlankLine(24);
            devices.printer.Output();
            System.out.println("a printed receipt's calls: " + service.received);

            String track2 = "4000000000000002=2512";
            // The payload is a fixed hex prefix with track2's length inside it as two hex digits
            // (21 characters gives 15), followed by track2's bytes as hex.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.wpos.cardinfo.callback").putExtra("cardInfo",
                    String.format("020000%02X00", track2.length()) + HexUtils.toHexString(track2.getBytes())));
            // Delivers the broadcast to the registered receivers before msr.Read runs.
            shadowOf(Looper.getMainLooper()).idle();
            GEDI_MSR_st_Tracks tracks = devices.msr.Read();
            System.out.println("a swiped card's tracks: [" + new String(tracks.abTk1Buf) + "] ["
                    + new String(tracks.abTk2Buf) + "] [" + new String(tracks.abTk3Buf) + "]");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
