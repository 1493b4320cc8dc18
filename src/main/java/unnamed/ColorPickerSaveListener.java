package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.activities.ColorSettingsActivity;

/**
 * The colour dialog's select button: takes the chosen colour as the icon colour or the shape
 * colour and closes the dialog. The colours are stored by the screen's save button.
 */
public final class ColorPickerSaveListener implements View.OnClickListener {
    public final ColorSettingsActivity activity;
    public final boolean isIconColor;
    public final int[] selectedColor;
    public final AppDialog dialog;

    public ColorPickerSaveListener(ColorSettingsActivity activity, boolean isIconColor, int[] selectedColor, AppDialog dialog) {
        this.activity = activity;
        this.isIconColor = isIconColor;
        this.selectedColor = selectedColor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ColorSettingsActivity a = this.activity;
        if (isIconColor) {
            a.iconColor = selectedColor[0];
            if (a.iconColorView != null) a.iconColorView.setBackgroundColor(a.iconColor);
        } else {
            a.bgColor = selectedColor[0];
            if (a.bgColorView != null) a.bgColorView.setBackgroundColor(a.bgColor);
        }
        // A custom colour is no preset of the grid.
        a.lastCategory = -1;
        if (a.paletteAdapter != null) a.paletteAdapter.setSelectedPosition(-1);
        dialog.dismiss();
    }
}
