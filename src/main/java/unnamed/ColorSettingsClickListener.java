/*
 * Serves several controls of the color settings screen from one listener class, with the action
 * code fixed at construction choosing the behavior. Codes 0 to 4 go back, show a help dialog, open
 * the color picker in one of two modes, or save. Any other code asks for confirmation before
 * resetting. Saving writes the activity's current colors and switch states to its preferences,
 * calls WidgetUpdater.updateAllWidgets and plays a short press animation on the save button.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ColorSettingsActivity;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;

public final class ColorSettingsClickListener implements View.OnClickListener {
    /**
     * 0 goes back, 1 shows help, 2 and 3 open the picker, 4 saves, and any other value shows the
     * reset prompt.
     */
    public final int action;
    public final ColorSettingsActivity activity;
    
    public ColorSettingsClickListener(
            ColorSettingsActivity activity, 
            int action) {
        this.action = action;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.onBackPressed();
                break;
            case 1: {
                AlertDialogBuilder helpDialog = new AlertDialogBuilder(
                        this.activity,
                        R.style.RoundedMaterialDialog
                );
                AlertParams helpParams = helpDialog.params;
                helpParams.title = "🎨 Color Settings";
                helpParams.message = "• Tap 'Icon' or 'Shape' circles to pick custom colors\n\n"
                        + "• Select a color category chip to see preset palettes\n\n"
                        + "• Tap any palette to apply both colors instantly\n\n"
                        + "• Use 'Save Changes' to apply settings to widget\n\n"
                        + "• Tap ▼ for more options like Reset\n\n"
                        + "• Enable 'Improve Visibility' for better contrast\n\n"
                        + "• Enable 'Show Border' to add widget outline";
                // With a null listener the button only closes the dialog.
                helpDialog.setPositiveButton("Got it!", (DialogInterface.OnClickListener) null);
                helpDialog.show();
                break;
            }
            case 2: {
                // Forgets the chosen preset category and clears the palette highlight before the
                // picker opens. The adapter may not exist yet, hence the null check.
                this.activity.lastCategory = -1;
                ColorAdapter adapter = this.activity.paletteAdapter;
                if (adapter != null) {
                    adapter.setSelectedPosition(-1);
                }

                // Passes true here; the next case does the same reset and passes false.
                this.activity.showColorPicker(true);
                break;
            }
            case 3: {
                this.activity.lastCategory = -1;
                ColorAdapter adapter = this.activity.paletteAdapter;
                if (adapter != null) {
                    adapter.setSelectedPosition(-1);
                }

                this.activity.showColorPicker(false);
                break;
            }
            case 4: {
                CompoundButton improveVisibilitySwitch = this.activity.improveVisibilitySwitch;
                // A missing visibility switch counts as off.
                boolean improveVisibility = improveVisibilitySwitch != null && improveVisibilitySwitch.isChecked();

                // MEASURED_STATE_MASK is 0xFF000000, opaque black as an ARGB color, and -1 is
                // 0xFFFFFFFF, opaque white. The chosen color is stored next to the mode flag.
                int blackWhiteColor = this.activity.blackWhiteSwitch.isChecked() ? ViewCompat.MEASURED_STATE_MASK : -1;
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so anything reading these preferences on the next line already sees
                // the new values.
                this.activity.preferences
                        .edit()
                        .putInt(
                                "widget_icon_color",
                                this.activity.iconColor
                        )
                        .putInt(
                                "widget_bg_color",
                                this.activity.bgColor
                        )
                        .putBoolean(
                                "black_white_mode",
                                this.activity.blackWhiteSwitch.isChecked()
                        )
                        .putInt("black_white_mode_color", blackWhiteColor)
                        .putBoolean("improve_visibility", improveVisibility)
                        .apply();
                WidgetUpdater.updateAllWidgets(this.activity);
                // Shrinks the save button to 90% over 100 ms, then hands the end step to
                // ColorSettingsAnimator with code 0. The animation is skipped when the view is
                // absent.
                View saveButton = this.activity.saveButton;
                if (saveButton != null) {
                    saveButton.animate()
                            .scaleX(0.9F)
                            .scaleY(0.9F)
                            .setDuration(100L)
                            .withEndAction(new ColorSettingsAnimator(this.activity, 0))
                            .start();
                }

                Toast.makeText(this.activity, "✓ Widget colors saved!", Toast.LENGTH_SHORT).show();
                // Masking with 16777215 (0xFFFFFF) drops the alpha byte so "#%06X" prints exactly
                // six hex digits; for example, 0xFF3366CC logs as #3366CC.
                Log.d(
                        "ColorSettingsActivity",
                        "Colors saved - Icon: "
                                +
                                String.format(
                                        "#%06X",
                                        this.activity.iconColor
                                                & 16777215
                                )
                                + ", Bg: "
                                +
                                String.format(
                                        "#%06X",
                                        this.activity.bgColor
                                                & 16777215
                                )
                                + ", Improve Visibility: "
                                + improveVisibility
                );
                break;
            }
            default: {
                // Only the Reset button acts, through DialogClickListener with code 0. Cancel has
                // a null listener and just closes the dialog.
                AlertDialogBuilder resetDialog = new AlertDialogBuilder(
                        this.activity,
                        R.style.RoundedMaterialDialog
                );
                AlertParams resetParams = resetDialog.params;
                resetParams.title = "Reset Colors";
                resetParams.message = "Reset all colors to default?";
                resetDialog.setPositiveButton(
                        "Reset",
                        new DialogClickListener(0, this.activity)
                );
                resetDialog.setNegativeButton("Cancel", (DialogInterface.OnClickListener) null);
                resetDialog.show();
            }
        }
    }
}
