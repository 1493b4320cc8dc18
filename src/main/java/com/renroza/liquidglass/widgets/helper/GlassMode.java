package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import unnamed.WidgetPlacementTracker;

/**
 * The glass mode chosen in the intro or in settings: static (the glass is baked from a capture of
 * the wallpaper) or dynamic (the app's live wallpaper draws the glass under the widgets), and
 * whether the intro has been finished.
 */
public final class GlassMode {
    private static final String KEY_DYNAMIC = "glass_mode_dynamic";
    private static final String KEY_INTRO_DONE = "glass_intro_done";

    private GlassMode() {
    }

    /**
     * Dynamic glass follows the widgets through the accessibility service's screenshots, which
     * Android 11 (API 30) and later offer; older devices get static glass without a choice.
     */
    public static boolean deviceOffersDynamicChoice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Static is the default until a choice is saved, and on devices without the choice. */
    public static boolean isDynamic(Context context) {
        return deviceOffersDynamicChoice() && prefs(context).getBoolean(KEY_DYNAMIC, false);
    }

    /**
     * Saves the mode. A change also bumps "glass_mode_rev" in the wallpaper engine's preferences,
     * which makes a running engine drop its placements and start over.
     */
    public static void setDynamic(Context context, boolean dynamic) {
        boolean changed = prefs(context).getBoolean(KEY_DYNAMIC, false) != dynamic;
        prefs(context).edit().putBoolean(KEY_DYNAMIC, dynamic).apply();
        if (changed) {
            synchronized (WidgetPlacementTracker.class) {
                SharedPreferences enginePrefs = WidgetPlacementTracker.getPrefs(context);
                enginePrefs.edit().putInt("glass_mode_rev", enginePrefs.getInt("glass_mode_rev", 0) + 1).apply();
            }
        }
    }

    public static boolean introDone(Context context) {
        return prefs(context).getBoolean(KEY_INTRO_DONE, false);
    }

    public static void markIntroDone(Context context) {
        prefs(context).edit().putBoolean(KEY_INTRO_DONE, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
