/*
 * These Robolectric tests round-trip the shared SDK instance's intents. A request built from a
 * context and a reference/amount pair is unpacked from the intent's extras, with caller info
 * filled in from the package manager. A response set on an activity is unpacked from that
 * activity's result intent. The last test covers how the response status is read when it is absent
 * or not a known code. Packing and unpacking go through the same instance, so the tests check that
 * the two sides agree rather than a particular extras layout.
 */
package br.com.mibeza.payment.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.mibeza.payment.sdk.internal.model.RequestData;
import br.com.mibeza.payment.sdk.internal.model.TransactionRequest;
import br.com.mibeza.payment.sdk.internal.model.TransactionResponse;
import br.com.mibeza.payment.sdk.internal.model.TransactionResponseData;
import br.com.mibeza.payment.sdk.internal.model.TransactionStatusEnum;

@RunWith(RobolectricTestRunner.class)
public class PositivoPaymentSdkTest {
    /**
     * The SDK is the process-wide INSTANCE. No test here changes state on it, so tests can share
     * it in any order.
     */
    private static final PositivoPaymentSdk SDK = PositivoPaymentSdk.INSTANCE;

    @Test
    public void requestCarriesReferenceAmountAndCaller() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's package info has its versionName set before the request is built, because
        // the caller info reads the app version when the intent is created. Moving this after the
        // createTransactionData call would leave the assertion at the end of the test without
        // "2.4.1".
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName =
                "2.4.1";
        // The request carries reference "REF-7" and an amount of 1500 as a long. The intent is
        // taken from the transaction data that createTransactionData returns.
        Intent intent = SDK.createTransactionData(context, new TransactionRequest("REF-7", 1500L))
                .getTransactionIntent();

        assertEquals(PositivoPaymentSdk.ACTION_START_PAYMENT, intent.getAction());
        assertEquals("positivo://payment", intent.getDataString());
        // The extras are read back with the SDK's own unpack method, so the assertions below hold
        // only if packing and unpacking use the same keys.
        RequestData request = SDK.unpackTransactionRequestData(intent.getExtras());
        assertEquals("REF-7", request.getTransactionRequest().getTransactReference());
        assertEquals(1500L, request.getTransactionRequest().getAmount());
        assertEquals(PositivoPaymentSdk.POSITIVO_PAYMENT_SDK_VERSION, request.getCallerAppInfo().getSdkVersion());
        assertEquals(context.getPackageName(), request.getCallerAppInfo().getAppPackageName());
        // The expected name is the label the package manager reports for this application, not a
        // literal, so the test does not depend on how Robolectric labels the app.
        assertEquals(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString(),
                request.getCallerAppInfo().getAppName());
        assertEquals("2.4.1", request.getCallerAppInfo().getAppVersionName());
    }

    @Test
    public void answerSetsResultFinishesAndUnpacks() {
        // setup() takes the activity through create, start and resume, so respondTransaction acts
        // on a live activity that can be finished.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // respondTransaction is expected to set both the result code and a result intent carrying
        // the response, then finish the activity. The assertions below check all three.
        SDK.respondTransaction(activity, PositivoPaymentSdk.RESULT_CODE_SUCCESS, new TransactionResponseData(
                new TransactionResponse(1500L, TransactionStatusEnum.APPROVED, "REF-7")));

        assertTrue(activity.isFinishing());
        assertEquals(PositivoPaymentSdk.RESULT_CODE_SUCCESS, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(PositivoPaymentSdk.ACTION_RESULT_START_PAYMENT, result.getAction());
        TransactionResponse response = SDK.unpackTransactionResponseData(result.getExtras());
        // The comparison uses TransactionResponse's equals, so amount, status and reference must
        // all survive the round trip.
        assertEquals(new TransactionResponse(1500L, TransactionStatusEnum.APPROVED, "REF-7"), response);
    }

    @Test
    public void absentStatusReadsUnknownAndUnknownCodeThrows() {
        // An empty bundle has no status entry. It reads as UNKNOWN instead of failing, which
        // callers depend on when a response lacks a status.
        assertEquals(TransactionStatusEnum.UNKNOWN, SDK.unpackTransactionResponseData(new Bundle()).getStatus());

        Bundle bad = new Bundle();
        // The raw key is written directly with a code that is expected to match no
        // TransactionStatusEnum entry. The lookup then throws NoSuchElementException rather than
        // falling back to UNKNOWN.
        bad.putInt("TRSP_RESULT_STATUS", 7);
        assertThrows(NoSuchElementException.class, () -> SDK.unpackTransactionResponseData(bad));
    }
}
