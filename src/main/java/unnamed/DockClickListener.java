package unnamed;

import android.content.Intent;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.DockConfigActivity;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;

/**
 * Buttons of the dock settings screen: kind 0 closes it, 1 opens the live dock controls on the home
 * screen, 2 starts the guided glass wallpaper setup the dock needs.
 */
public final class DockClickListener implements View.OnClickListener {
    public final DockConfigActivity activity;
    public final int kind;

    public DockClickListener(DockConfigActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.startDockControls();
                return;
            default:
                activity.startActivity(new Intent(activity, GlassWallpaperActivity.class).putExtra("guided_setup", true));
        }
    }
}
