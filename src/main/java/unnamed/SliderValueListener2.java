package unnamed;

import com.google.android.material.slider.Slider;

/**
 * A Material slider change listener that only needs the new value and whether the user moved the
 * slider.
 */
public interface SliderValueListener2 extends Slider.OnChangeListener {
    void onValueChanged(float value, boolean fromUser);

    @Override
    default void onValueChange(Slider slider, float value, boolean fromUser) {
        onValueChanged(value, fromUser);
    }
}
