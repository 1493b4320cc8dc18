/*
 * Reads launcher_grid_size from Settings.Secure, returning "Unknown" when it is unset and "Not
 * Accessible" when the read throws.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.provider.Settings;

public class GridSizeHelper {

    public static String getGridSize(Context context) {
        try {
            String gridSize = Settings.Secure.getString(
                    context.getContentResolver(),
                    "launcher_grid_size"
            );
            return gridSize != null ? gridSize : "Unknown";
        } catch (Exception e) {
            e.printStackTrace();
            return "Not Accessible";
        }
    }
}
