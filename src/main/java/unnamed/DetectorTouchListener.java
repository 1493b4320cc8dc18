package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a view's touches to a gesture detector; kind 1 consumes them, so the detector alone
 * decides what a tap does.
 */
public final class DetectorTouchListener implements View.OnTouchListener {
    public final int kind;
    public final GestureDetector detector;

    public DetectorTouchListener(int kind, GestureDetector detector) {
        this.kind = kind;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        return kind == 1 || handled;
    }
}
