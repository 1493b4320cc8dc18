package unnamed;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;

/**
 * When PhotoActivityCircle's name field gets the focus, the settings scroll down to the save
 * button (TaskRunner2 action 5) once the keyboard has had time to open.
 */
public final class NameFocusListener implements View.OnFocusChangeListener {
    public final PhotoActivityCircle activity;
    public final NestedScrollView scrollView;

    public NameFocusListener(PhotoActivityCircle activity, NestedScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && scrollView != null) {
            scrollView.postDelayed(new TaskRunner2(5, activity, scrollView), 300L);
        }
    }
}
