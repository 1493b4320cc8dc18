package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;

/**
 * Layout-change listener of the location field's scroll container. Mode 2 forwards every layout
 * change to the WeatherLocationInput target, which ignores moves and reacts to size changes.
 */
public final class ViewportLayoutListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final Object target;

    public ViewportLayoutListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mode == 2) {
            WeatherLocationInput.onLayoutChange((WeatherLocationInput) target, view, left, top,
                    right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }
    }
}
