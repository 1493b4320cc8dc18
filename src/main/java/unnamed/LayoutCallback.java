/*
 * On each global layout pass, hands the target, cast to WeatherLocationInput, to that class's
 * viewport-change handler; the mode value does not change what is done.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

public final class LayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    public final Object target;

    public LayoutCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        // Every mode casts to WeatherLocationInput and fails on a mismatched target.
        switch (mode) {
            default:
                WeatherLocationInput.onGlobalViewportChange((WeatherLocationInput) this.target);
                break;
        }
    }
}
