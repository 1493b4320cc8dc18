package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback: the view shrinks a little while pressed and springs back on release. The touch
 * is not consumed, so clicks still reach the view. Kind 3 is for cards, 4 for rows and 5 for
 * buttons, which shrink the most.
 */
public final class TouchFeedbackListener implements View.OnTouchListener {
    public final int kind;

    public TouchFeedbackListener(int kind) {
        this.kind = kind;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float pressed = kind == 5 ? 0.94f : kind == 3 ? 0.97f : 0.96f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleX(pressed).scaleY(pressed).setDuration(90L).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().scaleX(1f).scaleY(1f).setDuration(140L).start();
                break;
            default:
                break;
        }
        return false;
    }
}
