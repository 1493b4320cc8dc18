/*
 * Maps widget category names to drawable icons through a fixed lookup table that is filled once
 * when the class loads. Any name the table does not know falls back to the generic apps icon.
 */
package com.renroza.liquidglass.widgets.helper;

import com.renroza.liquidglass.widgets.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CategoryIcons {

    /**
     * Keys must be stored trimmed and lowercase, because iconFor normalizes its input that way
     * before the lookup; a key containing capitals would never match.
     */
    private static final Map<String, Integer> ICONS = new HashMap<>();
    static {
        ICONS.put("apps", R.drawable.cat_ic_apps);
        ICONS.put("battery", R.drawable.cat_ic_battery);
        ICONS.put("shortcuts", R.drawable.cat_ic_custom);
        ICONS.put("calendar", R.drawable.cat_ic_calendar);
        ICONS.put("detail", R.drawable.cat_ic_detail);
        ICONS.put("analog clock", R.drawable.cat_ic_analog);
        ICONS.put("digital clock", R.drawable.cat_ic_digital);
        ICONS.put("alarm clock", R.drawable.cat_ic_alarm);
        ICONS.put("world clock", R.drawable.cat_ic_world);
        ICONS.put("compass", R.drawable.cat_ic_compass);
        ICONS.put("contacts", R.drawable.cat_ic_contact);
        ICONS.put("earbuds", R.drawable.cat_ic_earbuds);
        ICONS.put("folder", R.drawable.cat_ic_folder);
        ICONS.put("ai", R.drawable.cat_ic_ai);
        ICONS.put("music", R.drawable.cat_ic_music);
        ICONS.put("notes & lists", R.drawable.cat_ic_note);
        ICONS.put("health", R.drawable.cat_ic_health);
        ICONS.put("photos", R.drawable.cat_ic_photos);
        ICONS.put("personalization", R.drawable.cat_ic_palette);
        ICONS.put("quick settings", R.drawable.cat_ic_tune);
        ICONS.put("sound settings", R.drawable.cat_ic_sound);
        ICONS.put("quotes & facts", R.drawable.cat_ic_quote);
        ICONS.put("search & google", R.drawable.cat_ic_search);
        ICONS.put("screen time", R.drawable.cat_ic_screentime);
        ICONS.put("weather", R.drawable.cat_ic_weather);
        ICONS.put("events", R.drawable.cat_ic_events);
        ICONS.put("focus", R.drawable.cat_ic_focus);
        ICONS.put("device info", R.drawable.cat_ic_chip);
    }

    private CategoryIcons() {}

    public static int iconFor(String category) {
        // Locale.ROOT keeps lowercasing independent of the device language. For example, " Analog
        // Clock " becomes "analog clock" and finds cat_ic_analog, while null or "Clocks" falls
        // through to cat_ic_apps.
        Integer result = category == null ? null : ICONS.get(category.trim().toLowerCase(Locale.ROOT));
        return result != null ? result : R.drawable.cat_ic_apps;
    }
}
