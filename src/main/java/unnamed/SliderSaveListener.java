package unnamed;

import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

/**
 * Opacity slider of the contact photo options dialog: shows the value as "<n>%", saves
 * "contact_opacity_<widgetId>" as it changes and redraws the widget. kind names the screen as in
 * CheckedSaveListener.
 */
public final class SliderSaveListener implements Slider.OnChangeListener {
    public final int kind;
    public final BaseActivity activity;
    public final TextView valueLabel;
    public final SharedPreferences prefs;

    public SliderSaveListener(BaseActivity activity, TextView valueLabel, SharedPreferences prefs, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.valueLabel = valueLabel;
        this.prefs = prefs;
    }

    @Override
    public final void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
        int opacity = (int) value;
        this.valueLabel.setText(opacity + "%");
        int widgetId = CheckedSaveListener.widgetIdOf(this.activity, this.kind);
        this.prefs.edit().putInt("contact_opacity_" + widgetId, opacity).apply();
        CheckedSaveListener.refreshWidget(this.activity, this.kind);
    }
}
