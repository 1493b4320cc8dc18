package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;

/**
 * Touch feedback. As a view's touch listener it gives the press effect: the view shrinks a little
 * while pressed and springs back on release. It never consumes the touch, so the view's click
 * listener still runs. As the glass screen's template grid's item touch listener it keeps the sheet
 * around the grid from taking a drag that the grid can scroll itself.
 */
public final class TouchListener implements View.OnTouchListener, RecyclerView.OnItemTouchListener {
    public final int kind;
    public final BlurConfigActivity activity;

    public TouchListener(int kind) {
        this.kind = kind;
        this.activity = null;
    }

    public TouchListener(int kind, BlurConfigActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView list, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = list.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(
                        list.canScrollVertically(1) || list.canScrollVertically(-1));
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView list, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
