/*
 * One click handler for three buttons of the wallpaper screen, chosen by kind. 0 opens the image
 * picker for any image type, 1 calls pickWallpaper, and any other kind starts re-detection, but
 * only when the accessibility service is enabled.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

public final class WallpaperClickListener implements View.OnClickListener {
    public final int kind;
    public final GlassWallpaperActivity activity;

    public WallpaperClickListener(GlassWallpaperActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch(kind) {
            case 0:
                GlassWallpaperActivity a = activity;
                 a.imagePicker.launch("image/*");
                break;
            case 1:
                activity.pickWallpaper();
                break;
            default:
                GlassWallpaperActivity a3 = activity;
                GlassAccessibilityService svc = GlassAccessibilityService.instance;
                // The system keeps enabled services as a string of package/class names. A contains
                // match on this app's entry means the service is on, and a null string means none
                // are enabled.
                String myComponent = a3.getPackageName() + "/"
                        + GlassAccessibilityService.class.getName();
                String enabled = Settings.Secure.getString(a3.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (enabled != null && enabled.contains(myComponent)) {
                    Toast.makeText(a3, R.string.glass_wallpaper_redetect_started,
                            Toast.LENGTH_SHORT).show();
                    // The home intent brings the launcher to the front before the delayed step
                    // runs. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                    a3.startActivity(new Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_HOME)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    // TaskRunnable 29 runs on the activity's main looper 900 ms later, while the
                    // launcher is showing.
                    new Handler(a3.getMainLooper()).postDelayed(new TaskRunnable(29, a3), 900L);
                } else {
                    // The accessibility service is off, so tell the user it is needed.
                    Toast.makeText(a3, R.string.glass_wallpaper_redetect_needs_a11y,
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
