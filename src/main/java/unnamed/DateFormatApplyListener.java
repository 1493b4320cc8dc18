package unnamed;

import android.content.DialogInterface;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

/**
 * "Apply" of the settings screen's date-format dialog (kind 5): the chosen pattern (index in the
 * shared one-element selection) is saved as "widget_date_format", shown in the settings row and
 * the widgets are redrawn with it.
 */
public final class DateFormatApplyListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final SettingsFragment fragment;
    public final String[] patterns;
    public final int[] selection;

    public DateFormatApplyListener(int kind, SettingsFragment fragment, String[] patterns, int[] selection) {
        this.kind = kind;
        this.fragment = fragment;
        this.patterns = patterns;
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String pattern = patterns[selection[0]];
        fragment.prefs.edit().putString("widget_date_format", pattern).apply();
        if (fragment.rootView != null) {
            TextView shown = fragment.rootView.findViewById(R.id.date_format_selected_text);
            if (shown != null) {
                shown.setText(pattern);
            }
        }
        if (fragment.isAdded()) {
            WidgetUpdater.updateAllWidgets(fragment.requireContext());
        }
    }
}
