/*
 * Holds a fixed, ordered table of social apps, each with a stored key, label, icon resource and
 * package name. It converts selections between comma-separated key strings and lists, with a cap
 * of three. splitKeys keeps at most three valid, distinct keys in input order, and defaultKeys
 * returns the keys of the first three entries. Index and key lookups return null for out-of-range
 * or unknown input.
 */
package com.renroza.liquidglass.widgets.helper;

import android.text.TextUtils;

import com.renroza.liquidglass.widgets.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed catalog of social apps. Selections are stored as comma-separated app
 * keys.
 */
public final class SocialAppCatalog3 {

    /**
     * splitKeys and defaultKeys apply this cap; joinKeys does not.
     */
    public static final int MAX_SELECTION = 3;
    public static final String APPS_PREFIX = "appsPD_";

    /**
     * Immutable entry: key is the stored identifier and packageName the Android package name.
     */
    public static final class SocialApp {

        public final String key;
        public final String label;
        public final int iconRes;
        public final String packageName;

        public SocialApp(String key, String label, int iconRes, String packageName) {
            this.key = key;
            this.label = label;
            this.iconRes = iconRes;
            this.packageName = packageName;
        }
    }

    /**
     * Order decides the defaults, and keys must stay unique and free of commas for splitting and
     * lookup to work.
     */
    private static final SocialApp[] APPS = new SocialApp[]{
            new SocialApp("instagram", "Instagram", R.drawable.instagram2, "com.instagram.android"),
            new SocialApp("whatsapp", "WhatsApp", R.drawable.whatsapp2, "com.whatsapp"),
            new SocialApp("snapchat", "Snapchat", R.drawable.snapchat2, "com.snapchat.android"),
            new SocialApp("discord", "Discord", R.drawable.discord2, "com.discord"),
            new SocialApp("facebook", "Facebook", R.drawable.facebook, "com.facebook.katana"),
            new SocialApp("telegram", "Telegram", R.drawable.telegram, "org.telegram.messenger"),
            new SocialApp("x", "X", R.drawable.twiter2, "com.twitter.android"),
            new SocialApp("tiktok", "TikTok", R.drawable.tic_toc, "com.ss.android.ugc.trill"),
            new SocialApp("youtube", "YouTube", R.drawable.youtube5, "com.google.android.youtube"),
            new SocialApp("linkedin", "LinkedIn", R.drawable.linkedin, "com.linkedin.android"),
            new SocialApp("reddit", "Reddit", R.drawable.reddit, "com.reddit.frontpage"),
            new SocialApp("threads", "Threads", R.drawable.threads, "com.instagram.barcelona"),
            new SocialApp("line_app", "LINE", R.drawable.line_app, "jp.naver.line.android"),
            new SocialApp("imo", "imo", R.drawable.imo, "com.imo.android.imoim")
    };

    private SocialAppCatalog3() { }

    /**
     * Hands out the backing array, not a copy; treat it as read-only.
     */
    public static SocialApp[] getAll() {
        return APPS;
    }

    public static int size() {
        return APPS.length;
    }

    public static SocialApp getAt(int index) {
        return index < 0 || index >= APPS.length ? null : APPS[index];
    }

    /**
     * Exact, case-sensitive linear search; null or empty input returns null.
     */
    public static SocialApp findByKey(String key) {
        if (TextUtils.isEmpty(key)) return null;
        for (SocialApp app : APPS) if (app.key.equals(key)) return app;
        return null;
    }

    /**
     * Example: "snapchat, x,snapchat,bogus,imo,reddit" gives snapchat, x, imo. The duplicate and
     * unknown entries are dropped, and the loop stops at three, before reddit.
     */
    public static List<String> splitKeys(String csv) {
        ArrayList<String> keys = new ArrayList<>();
        if (TextUtils.isEmpty(csv)) return keys;
        for (String item : csv.split(",")) {
            String key = item.trim();
            if (!key.isEmpty() && !keys.contains(key) && findByKey(key) != null) {
                keys.add(key);
                if (keys.size() >= MAX_SELECTION) break;
            }
        }
        return keys;
    }

    /**
     * Writes keys as given, comma-separated, with no validation; null or empty gives an empty
     * string.
     */
    public static String joinKeys(List<String> keys) {
        if (keys == null || keys.isEmpty()) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) out.append(',');
            out.append(keys.get(i));
        }
        return out.toString();
    }

    /**
     * A new mutable list each call, holding the first three keys in table order.
     */
    public static List<String> defaultKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < APPS.length && i < MAX_SELECTION; i++) keys.add(APPS[i].key);
        return keys;
    }
}
