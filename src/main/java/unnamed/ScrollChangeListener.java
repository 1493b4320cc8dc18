/*
 * Forwards scroll changes of a view tree to one of two targets by kind: kind 0 calls I() on a
 * Slider, and any other kind passes the target to SettingsModePreviews.handleScrolled.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.renroza.liquidglass.widgets.helper.SettingsModePreviews;
import com.google.android.material.slider.Slider;

public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    public final int kind;
    public final Object target;

    public ScrollChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onScrollChanged() {
        switch (this.kind) {
            case 0:
                ((Slider) this.target).I();
                return;
            default:
                SettingsModePreviews.handleScrolled((SettingsModePreviews) this.target);
                return;
        }
    }
}
