/*
 * When an input gains focus, scrolls the screen so the location card at the given index comes into
 * view. The mode selects which of the two world clock configuration activities the listener
 * belongs to, and the matching mode is passed on to ScrollToViewRunnable.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;
import com.google.android.material.card.MaterialCardView;

public final class ScrollToCardFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final BaseActivity activity;
    public final int index;

    public ScrollToCardFocusListener(BaseActivity activity, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        int mode = this.mode;
        int cardIndex = this.index;
        BaseActivity baseActivity = this.activity;
        // Losing focus does nothing. cardIndex must lie within locationCards, and a missing scroll
        // view or an empty card slot skips the scroll.
        switch (mode) {
            case 0:
                WorldClockConfigActivity4 worldClockConfigActivity4 = (WorldClockConfigActivity4) baseActivity;
                int[] iArr = WorldClockConfigActivity4.editTextIds;
                if (hasFocus) {
                    ScrollView scrollView = (ScrollView) worldClockConfigActivity4.findViewById(R.id.scroll_view);
                    MaterialCardView materialCardView = worldClockConfigActivity4.locationCards[cardIndex];
                    if (scrollView != null && materialCardView != null) {
                        // The scroll is posted to run 250 ms later on the view's queue rather than
                        // inside the focus callback.
                        scrollView.postDelayed(new ScrollToViewRunnable(scrollView, materialCardView, 0), 250L);
                        return;
                    }
                    return;
                }
                return;
            default:
                // Same steps as mode 0 for the other activity class; a mode that doesn't match the
                // activity's class fails this cast.
                WorldClockConfigActivity4R worldClockConfigActivity4R = (WorldClockConfigActivity4R) baseActivity;
                int[] iArr2 = WorldClockConfigActivity4R.editTextIds;
                if (hasFocus) {
                    ScrollView scrollView2 = (ScrollView) worldClockConfigActivity4R.findViewById(R.id.scroll_view);
                    MaterialCardView materialCardView2 = worldClockConfigActivity4R.locationCards[cardIndex];
                    if (scrollView2 != null && materialCardView2 != null) {
                        scrollView2.postDelayed(new ScrollToViewRunnable(scrollView2, materialCardView2, 1), 250L);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
