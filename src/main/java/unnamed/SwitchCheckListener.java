package unnamed;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

/**
 * The switches of the colour screen. Both stand for the "improve visibility" setting (the black
 * and white switch shows the same value), which is stored at once in the default preferences.
 */
public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public SwitchCheckListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        PreferenceManager.getDefaultSharedPreferences(button.getContext()).edit()
                .putBoolean("improve_visibility", checked)
                .apply();
    }
}
