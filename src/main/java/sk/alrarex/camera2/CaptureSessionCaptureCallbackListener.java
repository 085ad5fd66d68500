/*
 * Declares one method per camera2 capture callback, with the same parameters, so a class can
 * receive capture events through the forwarding adapter without extending
 * CameraCaptureSession.CaptureCallback. Implementers must supply all seven methods, since none has
 * a default body.
 */
package sk.alrarex.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

public interface CaptureSessionCaptureCallbackListener {

    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber);

    public void onCaptureProgressed( CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult);

    public void onCaptureCompleted( CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result);

    public void onCaptureFailed( CameraCaptureSession session, CaptureRequest request, CaptureFailure failure);

    /**
     * sequenceId is the id the session returned when the capture or repeating request was
     * submitted; frameNumber is the last frame in that sequence.
     */
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber);

    public void onCaptureSequenceAborted( CameraCaptureSession session, int sequenceId);

    public void onCaptureBufferLost( CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber);

}
