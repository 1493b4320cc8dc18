/*
 * Holds one tracked person's name and birthdate as a long millisecond value, and converts it to
 * and from a JSON object with the keys name and birthdate.
 */
package com.renroza.liquidglass.widgets.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdatePerson {
    public String name;
    public long birthdateMillis;

    public BirthdatePerson(String name, long birthdateMillis) {
        this.name = name;
        this.birthdateMillis = birthdateMillis;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", this.name);
        json.put("birthdate", this.birthdateMillis);
        return json;
    }

    public static BirthdatePerson fromJson(JSONObject json) {
        // Missing keys fall back to the name User and a birthdate of 0, so a partial object still
        // yields a person.
        return new BirthdatePerson(json.optString("name", "User"), json.optLong("birthdate", 0L));
    }
}
