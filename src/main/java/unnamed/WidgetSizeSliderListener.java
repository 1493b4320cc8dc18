/*
 * Slider listener for WidgetSizeControlActivity whose mode picks the setting it tracks. Mode 0 is
 * the minimum height threshold, 1 the oval widget's maximum height, and any other value the
 * 2x2/4x2 height percentage. For user changes it shows the truncated value in the matching text
 * view and logs it as unsaved. For every change, whether from the user or not, it refreshes the
 * matching preview, and it reads preferences without writing them.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.renroza.liquidglass.widgets.activities.WidgetSizeControlActivity;
import com.renroza.liquidglass.widgets.helper.WidgetSizePreview;
import com.google.android.material.slider.Slider;

public final class WidgetSizeSliderListener implements SliderValueListener2 {
    public final int mode;
    public final WidgetSizeControlActivity activity;

    public WidgetSizeSliderListener(WidgetSizeControlActivity widgetSizeControlActivity, int mode) {
        this.mode = mode;
        this.activity = widgetSizeControlActivity;
    }

    @Override
    public final void onValueChanged(float value, boolean fromUser) {
        WidgetSizeControlActivity widgetSizeControlActivity = this.activity;
        switch (this.mode) {
            case 0:
                if (fromUser) {
                    // The int cast truncates, so 145.7 is shown as 145.
                    int size = (int) value;
                    widgetSizeControlActivity.thresholdValueText.setText(String.valueOf(size));
                    Log.d("WidgetSizeControl", "Widget size changed to: " + size + " (not saved yet)");
                } else {
                    int defaultResult = WidgetSizeControlActivity.DEFAULT_RESULT;
                }
                View view = widgetSizeControlActivity.thresholdPreview;
                ViewGroup viewGroup = widgetSizeControlActivity.thresholdPreviewCell;
                Slider slider = widgetSizeControlActivity.thresholdSlider;
                // Uses the slider's current value rather than the callback value; with no
                // threshold slider it falls back to the stored widget_min_height_threshold,
                // default 145.
                WidgetSizePreview.applyThreshold(view, viewGroup, slider != null ? (int) slider.getValue() : widgetSizeControlActivity.prefs.getInt("widget_min_height_threshold", 145));
                // Threshold changes also refresh the responsive preview, as the default mode does.
                widgetSizeControlActivity.applyResponsivePreview();
                return;
            case 1:
                if (fromUser) {
                    int size = (int) value;
                    widgetSizeControlActivity.ovalValueText.setText(String.valueOf(size));
                    Log.d("WidgetSizeControl", "Oval widget max height changed to: " + size + " (not saved yet)");
                } else {
                    int defaultResult = WidgetSizeControlActivity.DEFAULT_RESULT;
                }
                Slider slider2 = widgetSizeControlActivity.ovalSlider;
                // Without an oval slider the oval preview is left as is; this branch has no stored
                // fallback and does not call applyResponsivePreview.
                if (slider2 != null) {
                    WidgetSizePreview.applyOval(widgetSizeControlActivity.ovalPreview, widgetSizeControlActivity.ovalPreviewCell, (int) slider2.getValue());
                    return;
                }
                return;
            default:
                if (fromUser) {
                    int size = (int) value;
                    // The text shows the bare number, while the log line adds the percent sign.
                    widgetSizeControlActivity.responsiveValueText.setText(String.valueOf(size));
                    Log.i("WidgetSizeControl", "2x2/4x2 height changed to: " + size + "% (not saved yet)");
                } else {
                    int defaultResult = WidgetSizeControlActivity.DEFAULT_RESULT;
                }
                // The responsive preview reads its own inputs, so the callback value is used here
                // only for the label and the log.
                widgetSizeControlActivity.applyResponsivePreview();
                return;
        }
    }
}
