package unnamed;

import android.view.MotionEvent;
import android.view.View;

// OnTouchListener always returns true (consumes the touch event)
public final class ConsumingTouchListener implements View.OnTouchListener {
    public final int mode;

    public ConsumingTouchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true keeps the view's own touch handling and click listeners from seeing the
        // event.
        return true;
    }
}
