/*
 * Checks that CaptureSessionCaptureCallback hands each of its seven capture callbacks to its
 * listener with the same arguments. The listener stores every call's arguments under a name. The
 * test calls each callback once with distinct objects and numbers, then compares each stored array
 * with what was passed.
 */
package sk.alrarex.camera2;

import static org.junit.Assert.assertArrayEquals;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class CaptureSessionCaptureCallbackTest {

    @Test
    public void everyCallbackReachesTheListenerWithItsArguments() {
        // Keyed by callback name. A callback that never reaches the listener leaves its key
        // absent, so get gives null and that callback's assertArrayEquals fails.
        Map<String, Object[]> received = new LinkedHashMap<>();
        CaptureSessionCaptureCallback callback = new CaptureSessionCaptureCallback(new CaptureSessionCaptureCallbackListener() {
            // Primitive arguments are boxed into the array, so timestamps and frame numbers arrive
            // as Long and sequence ids as Integer. The expected arrays box the same way, and a
            // Long would not equal an Integer.
            public void onCaptureStarted(CameraCaptureSession s, CaptureRequest r, long t, long f) { received.put("started", new Object[] {s, r, t, f}); }
            public void onCaptureProgressed(CameraCaptureSession s, CaptureRequest r, CaptureResult p) { received.put("progressed", new Object[] {s, r, p}); }
            public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest r, TotalCaptureResult t) { received.put("completed", new Object[] {s, r, t}); }
            public void onCaptureFailed(CameraCaptureSession s, CaptureRequest r, CaptureFailure f) { received.put("failed", new Object[] {s, r, f}); }
            public void onCaptureSequenceCompleted(CameraCaptureSession s, int id, long f) { received.put("sequenceCompleted", new Object[] {s, id, f}); }
            public void onCaptureSequenceAborted(CameraCaptureSession s, int id) { received.put("sequenceAborted", new Object[] {s, id}); }
            public void onCaptureBufferLost(CameraCaptureSession s, CaptureRequest r, Surface t, long f) { received.put("bufferLost", new Object[] {s, r, t, f}); }
        });
        // CameraCaptureSession is abstract, so a concrete framework implementation class is
        // needed; it is hidden from the public SDK and so is named by its string.
        CameraCaptureSession session = (CameraCaptureSession) Shadow.newInstanceOf("android.hardware.camera2.impl.CameraCaptureSessionImpl");
        // Each argument is its own instance, so forwarding the wrong object into a slot makes that
        // array comparison fail.
        CaptureRequest request = Shadow.newInstanceOf(CaptureRequest.class);
        CaptureResult partial = Shadow.newInstanceOf(CaptureResult.class);
        TotalCaptureResult total = Shadow.newInstanceOf(TotalCaptureResult.class);
        CaptureFailure failure = Shadow.newInstanceOf(CaptureFailure.class);
        Surface surface = Shadow.newInstanceOf(Surface.class);

        // 11, 12, 13, 14, 5 and 6 all differ, so swapped or dropped number arguments show up in
        // the comparisons below.
        callback.onCaptureStarted(session, request, 11L, 12L);
        callback.onCaptureProgressed(session, request, partial);
        callback.onCaptureCompleted(session, request, total);
        callback.onCaptureFailed(session, request, failure);
        callback.onCaptureSequenceCompleted(session, 5, 13L);
        callback.onCaptureSequenceAborted(session, 6);
        callback.onCaptureBufferLost(session, request, surface, 14L);

        // assertArrayEquals compares element by element with equals, so the stored objects must be
        // the very ones passed, in the same order.
        assertArrayEquals(new Object[] {session, request, 11L, 12L}, received.get("started"));
        assertArrayEquals(new Object[] {session, request, partial}, received.get("progressed"));
        assertArrayEquals(new Object[] {session, request, total}, received.get("completed"));
        assertArrayEquals(new Object[] {session, request, failure}, received.get("failed"));
        assertArrayEquals(new Object[] {session, 5, 13L}, received.get("sequenceCompleted"));
        assertArrayEquals(new Object[] {session, 6}, received.get("sequenceAborted"));
        assertArrayEquals(new Object[] {session, request, surface, 14L}, received.get("bufferLost"));
    }
}
