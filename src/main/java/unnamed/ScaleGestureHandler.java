/*
 * Forwards pinch gestures to the TouchGestureHandler's listener as a scale factor plus focus
 * point, dropping unusable factors.
 */
package unnamed;

import android.view.ScaleGestureDetector;

public final class ScaleGestureHandler implements ScaleGestureDetector.OnScaleGestureListener {
    public final TouchGestureHandler handler;

    public ScaleGestureHandler(TouchGestureHandler touchGestureHandler) {
        this.handler = touchGestureHandler;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning true accepts every scale gesture, so the detector goes on to call onScale.
        return true;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        // A NaN or infinite factor returns false, so the detector does not treat the event as
        // handled.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }
        // A negative factor is not forwarded but still returns true.
        if (scaleFactor >= 0.0f) {
            this.handler.listener.onPinchScale(scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        }
        return true;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }
}
