package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;

/**
 * Positive buttons of the configure screen's dialogs. Action 0 is the "glass setup needed" prompt:
 * it opens the guided glass wallpaper setup and closes the screen. Any other action is "Update
 * Glass": the dialog goes away and the glass is captured again.
 */
public final class ActionClickListener2 implements DialogInterface.OnClickListener {
    public final WidgetConfigureActivity activity;
    public final int action;

    public ActionClickListener2(WidgetConfigureActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WidgetConfigureActivity a = this.activity;
        switch (this.action) {
            case 0:
                dialog.dismiss();
                try {
                    // The same guided setup the main screen opens.
                    a.startActivity(new Intent(a, GlassWallpaperActivity.class).putExtra("guided_setup", true));
                } catch (Exception e) {
                    Log.w("WidgetConfigure", "Could not open the glass setup", e);
                }
                a.finish();
                break;
            default:
                // The coach overlay, if shown, points at this button and goes with the dialog.
                a.removeOverlay();
                dialog.dismiss();
                a.startCapture();
                break;
        }
    }
}
