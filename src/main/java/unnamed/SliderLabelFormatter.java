package unnamed;

import com.google.android.material.slider.LabelFormatter;

/**
 * Label of the icon opacity sliders on the folder configuration screens (kinds 3 to 8, one per
 * screen): the value as a whole percentage, e.g. 72.0 gives "72%".
 */
public final class SliderLabelFormatter implements LabelFormatter {

    public final int kind;

    public SliderLabelFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final String getFormattedValue(float value) {
        return ((int) value) + "%";
    }
}
