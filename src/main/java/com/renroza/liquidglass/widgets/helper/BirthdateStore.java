/*
 * Keeps the list of people shown by one app widget, and that widget's current index, in a private
 * SharedPreferences file keyed per widget id. getPersons reads the JSON array that savePersons
 * writes. When no array exists, getPersons falls back to the older single name and birthdate keys.
 * If a birthdate is found there, it saves it as a one-element list in the JSON form. clear removes
 * the list, the index and both older keys for one widget id.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class BirthdateStore {
    public static final String PREFS_NAME = "AgeTrackerWidgetPrefs";
    private static final String PREF_INDEX_PREFIX = "widget_current_index_";
    private static final String LEGACY_BIRTHDATE_PREFIX = "widget_birthdate_";
    private static final String LEGACY_NAME_PREFIX = "widget_name_";
    private static final String PREF_PERSONS_PREFIX = "widget_persons_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static List<BirthdatePerson> getPersons(Context context, int appWidgetId) {
        List<BirthdatePerson> persons = new ArrayList<>();
        SharedPreferences prefs = prefs(context);
        // The null fallback tells "never stored" apart from a stored empty array, which parses to
        // an empty list instead of taking the older-key path.
        String personsJson = WidgetUtils.getIndexedString("widget_persons_", appWidgetId, prefs, null);
        if (personsJson == null) {
            long legacyBirthdate = WidgetHelpers.getIndexedLong("widget_birthdate_", appWidgetId, prefs, 0L);
            // A stored older birthdate of 0 or less counts as absent, so the widget gets an empty
            // list and nothing is written.
            if (legacyBirthdate > 0L) {
                String legacyName = WidgetUtils.getIndexedString("widget_name_", appWidgetId, prefs, "User");
                persons.add(new BirthdatePerson(legacyName, legacyBirthdate));
                // The older keys are not removed here; only the JSON list is written.
                savePersons(context, appWidgetId, persons);
                return persons;
            }
            return persons;
        } else {
            try {
                JSONArray array = new JSONArray(personsJson);
                for (int i = 0; i < array.length(); i++) {
                    persons.add(BirthdatePerson.fromJson(array.getJSONObject(i)));
                }
                return persons;
            } catch (Exception ignored) {
                return persons;
            }
        }
    }

    public static void savePersons(Context context, int appWidgetId, List<BirthdatePerson> persons) {
        JSONArray array = new JSONArray();
        try {
            for (BirthdatePerson person : persons) {
                array.put(person.toJson());
            }
        } catch (Exception ignored) {
        }
        prefs(context).edit().putString(StringFormatter.indexedKey(PREF_PERSONS_PREFIX, appWidgetId), array.toString()).apply();
    }

    public static int getCurrentIndex(Context context, int appWidgetId) {
        // Falls back to 0, the first person, when no index has been stored for this widget.
        return WidgetHelpers.getIndexedInt(PREF_INDEX_PREFIX, appWidgetId, prefs(context), 0);
    }

    public static void setCurrentIndex(Context context, int appWidgetId, int index) {
        prefs(context).edit().putInt(PREF_INDEX_PREFIX + appWidgetId, index).apply();
    }

    public static void clear(Context context, int appWidgetId) {
        StringFormatter.removeIndexed(StringFormatter.removeIndexed(StringFormatter.removeIndexed(prefs(context).edit(), PREF_PERSONS_PREFIX, appWidgetId), PREF_INDEX_PREFIX, appWidgetId), LEGACY_BIRTHDATE_PREFIX, appWidgetId).remove(LEGACY_NAME_PREFIX + appWidgetId).apply();
    }
}
