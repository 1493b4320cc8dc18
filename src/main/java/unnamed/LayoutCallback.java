package unnamed;

import android.view.ViewTreeObserver;

import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;
import com.google.android.material.slider.Slider;

public final class LayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    public final Object target;

    public LayoutCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        // Mode 0 expects a Slider target. Any other mode casts to WeatherLocationInput and fails
        // on a mismatched target.
        switch (mode) {
            case 0:
                ((Slider) this.target).I();
                break;
            default:
                WeatherLocationInput.onGlobalViewportChange((WeatherLocationInput) this.target);
                break;
        }
    }
}
