/*
 * Adapts camera2's capture callback to a listener interface: each of the seven overridden
 * callbacks forwards its arguments unchanged to the listener given at construction. Nothing is
 * filtered, stored or reordered, so the listener sees events on whatever thread or handler the
 * capture session delivers them on, and in the framework's order.
 */
package sk.alrarex.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

public class CaptureSessionCaptureCallback extends CameraCaptureSession.CaptureCallback {

    /**
     * Set only in the constructor and never checked, so a null listener throws
     * NullPointerException on the first callback.
     */
    private CaptureSessionCaptureCallbackListener listener;

    public CaptureSessionCaptureCallback( CaptureSessionCaptureCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * The framework versions of these callbacks do nothing, so overriding all seven is what lets
     * every event reach the listener.
     */
    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        listener.onCaptureStarted( session, request, timestamp, frameNumber);
    }

    @Override
    public void onCaptureProgressed( CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        listener.onCaptureProgressed( session, request, partialResult);
    }

    @Override
    public void onCaptureCompleted( CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        listener.onCaptureCompleted( session, request, result);
    }

    @Override
    public void onCaptureFailed( CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        listener.onCaptureFailed( session, request, failure);
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        listener.onCaptureSequenceCompleted( session, sequenceId, frameNumber);
    }

    @Override
    public void onCaptureSequenceAborted( CameraCaptureSession session, int sequenceId) {
        listener.onCaptureSequenceAborted( session, sequenceId);
    }

    @Override
    public void onCaptureBufferLost( CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber) {
        listener.onCaptureBufferLost( session, request, target, frameNumber);
    }

}
