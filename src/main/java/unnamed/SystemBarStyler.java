package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;

public abstract class SystemBarStyler {
    /**
     * Lets the content draw behind the system bars, then applies the bar colors and icon appearance to the given window.
     *
     * @param statusColors      The status bar color pair (light/dark).
     * @param navigationColors  The navigation bar color pair (light/dark).
     * @param window            The window to apply system bar appearance to.
     * @param contentRoot       The root view handed to the bar appearance helper.
     * @param forceLightStatus  Whether to use the dark status bar color.
     * @param forceLightNav     Whether to use the dark navigation bar color.
     */
    public void applyStyle(
            @NonNull ColorsHelper statusColors,
            @NonNull ColorsHelper navigationColors,
            @NonNull Window window,
            @NonNull View contentRoot,
            boolean forceLightStatus,
            boolean forceLightNav) {

        // Turned off first so the content extends under the bars; the bar colors and icon
        // appearance set below then apply over that content.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // A true flag selects the pair's darkColor and false its lightColor; the navigation bar
        // follows the same rule.
        window.setStatusBarColor(forceLightStatus ? statusColors.darkColor : statusColors.lightColor);
        window.setNavigationBarColor(forceLightNav ? navigationColors.darkColor : navigationColors.lightColor);

        ViewAnchor compatUtil = new ViewAnchor(contentRoot);

        CompositeHelper barHelper;
        // From API 35 a dedicated helper subclass is used; older releases use the base helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            barHelper = new Api35BarHelper(window, compatUtil);
        } else {
            barHelper = new CompositeHelper(window, compatUtil);
        }

        barHelper.setLightNavigationBar(!forceLightNav);
        barHelper.setLightStatusBar(!forceLightStatus);
    }
}
