/*
 * One click listener class serves several buttons on the widget-size screen, and action picks what
 * a click does. Action 0 goes back, actions 1 and 2 show two different info dialogs, action 3
 * saves the slider values and refreshes the widgets, and any other value asks for confirmation
 * before a reset. On the save path, preferences are written and mirrored on the activity before
 * WidgetUpdater runs.
 */
package unnamed;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetSizeControlActivity;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.google.android.material.slider.Slider;

public final class WidgetSizeClickListener implements View.OnClickListener {
    public final int action;
    public final WidgetSizeControlActivity activity;

    public WidgetSizeClickListener(WidgetSizeControlActivity widgetSizeControlActivity, int action) {
        this.action = action;
        this.activity = widgetSizeControlActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        WidgetSizeControlActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    activity.onBackPressed();
                    return;
                }
            case 1:
                {
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_padding_info, null);
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, R.style.GlassDialog);
                    builder.params.view = dialogView;
                    AppDialog dialog = builder.create();
                    // If the dialog has no window, the styling is skipped but the dialog is still
                    // shown.
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_glass_bg);
                        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                        // The width is 85% of the screen width, truncated; a display 1080 px wide
                        // gives 918.
                        attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85);
                        // Calling setAttributes again pushes the edited width back to the window.
                        dialog.getWindow().setAttributes(attributes);
                    }
                    dialog.show();
                    // The "Got it" button is looked up in the inflated view and given a listener
                    // that holds this dialog.
                    dialogView.findViewById(R.id.dialogGotIt).setOnClickListener(new DialogDismissListener2(dialog, 13));
                    return;
                }
            case 2:
                {
                    // Same setup as action 1, but with the oval padding info layout and a
                    // different listener code.
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_oval_padding_info, null);
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, R.style.GlassDialog);
                    builder.params.view = dialogView;
                    AppDialog dialog = builder.create();
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_glass_bg);
                        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                        attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85);
                        dialog.getWindow().setAttributes(attributes);
                    }
                    dialog.show();
                    dialogView.findViewById(R.id.dialogGotIt).setOnClickListener(new DialogDismissListener2(dialog, 14));
                    return;
                }
            case 3:
                {
                    // Slider values are floats, and the int casts truncate toward zero, so 145.7
                    // is stored as 145.
                    int padding = (int) activity.thresholdSlider.getValue();
                    int ovalHeight = (int) activity.ovalSlider.getValue();
                    Slider responsiveSlider = activity.responsiveSlider;
                    int heightPct;
                    // The responsive slider may be absent; in that case 100 is saved.
                    if (responsiveSlider != null) {
                        heightPct = (int) responsiveSlider.getValue();
                    } else {
                        heightPct = 100;
                    }
                    // widget_max_width_for_scaling is always written as 200 and
                    // widget1_margin_scale as 0, whatever the sliders show. apply() updates the
                    // preferences in memory at once and writes them to disk in the background.
                    activity.prefs.edit().putInt("widget_min_height_threshold", padding).putInt("widget_max_width_for_scaling", 200)
                            .putInt("pref_oval_max_height", ovalHeight).putInt("pref_responsive_height_pct", heightPct)
                            .putInt("widget1_margin_scale", 0).apply();
                    // The saved values are mirrored in the activity's last* fields.
                    activity.lastThreshold = padding;
                    activity.lastOvalHeight = ovalHeight;
                    activity.lastResponsivePct = heightPct;
                    WidgetUpdater.updateAllWidgets(activity);
                    Toast.makeText(activity, "Widget size settings saved successfully!", Toast.LENGTH_SHORT).show();
                    StringBuilder message = new StringBuilder("Widget size settings saved - 2x2 Padding: ");
                    WidgetHelpers.appendIntPair(message, padding, ", Oval Height: ", ovalHeight, ", 2x2/4x2 Height: ");
                    Log.i("WidgetSizeControl", message.append(heightPct).append("%").toString());
                    return;
                }
            default:
                {
                    // Any action other than 0 to 3 lands here. This branch only asks for
                    // confirmation; nothing is reset until Reset is pressed and its
                    // DialogClickListener, which holds the activity, runs.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
                    AlertParams params = builder.params;
                    params.title = "Reset Widget Sizes";
                    params.message = "Are you sure you want to reset widget sizes to default values?\n\n2x2 Padding: 145\n2x1 & 4x1 Height: 72\n2x2 & 4x2 Height: 100 (full)";
                    builder.setPositiveButton("Reset", new DialogClickListener(9, activity));
                    // The Cancel button gets no listener.
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                    return;
                }
        }
    }
}
