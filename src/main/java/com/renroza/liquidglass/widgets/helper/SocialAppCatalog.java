/*
 * Holds a fixed, ordered table of social apps, each with a stored key, display label, icon
 * resource and package name. It also converts selections between comma-separated key strings and
 * lists. splitKeys turns a stored string into at most four valid, distinct keys in their original
 * order. joinKeys writes a list back, and defaultKeys supplies the keys of the first four table
 * entries. Lookups by index or by key return null for out-of-range or unknown input.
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
public final class SocialAppCatalog {

    /**
     * splitKeys and defaultKeys apply this cap; joinKeys writes whatever it is given.
     */
    public static final int MAX_SELECTION = 4;
    public static final String APPS_PREFIX = "appsPD_";

    /**
     * One immutable catalog entry: key is what selections store, and packageName is the Android
     * package name of the app.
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
     * Order matters, because defaultKeys takes the first MAX_SELECTION entries. Keys must be
     * unique and free of commas, since findByKey returns the first match and selections are split
     * on commas.
     */
    private static final SocialApp[] APPS = new SocialApp[]{
            // 1 Instagram
            new SocialApp("instagram", "Instagram", R.drawable.instagram2,
                    "com.instagram.android"),
            // 2 WhatsApp
            new SocialApp("whatsapp", "WhatsApp", R.drawable.whatsapp2,
                    "com.whatsapp"),
            // 3 Snapchat
            new SocialApp("snapchat", "Snapchat", R.drawable.snapchat2,
                    "com.snapchat.android"),
            // 4 Discord
            new SocialApp("discord", "Discord", R.drawable.discord2,
                    "com.discord"),
            // 5 Facebook
            new SocialApp("facebook", "Facebook", R.drawable.facebook,
                    "com.facebook.katana"),
            // 6 Telegram
            new SocialApp("telegram", "Telegram", R.drawable.telegram,
                    "org.telegram.messenger"),
            // 7 Twitter
            new SocialApp("x", "X", R.drawable.twiter2,
                    "com.twitter.android"),
            // 8 Tiktok
            new SocialApp("tiktok", "TikTok", R.drawable.tic_toc,
                    "com.ss.android.ugc.trill"),
            // 9 Youtube
            new SocialApp("youtube", "YouTube", R.drawable.youtube5,
                    "com.google.android.youtube"),
            // 10 Linkedin
            new SocialApp("linkedin", "LinkedIn", R.drawable.linkedin,
                    "com.linkedin.android"),
            // 11 Reddit
            new SocialApp("reddit", "Reddit", R.drawable.reddit,
                    "com.reddit.frontpage"),
            // 12 Threads
            new SocialApp("threads", "Threads", R.drawable.threads,
                    "com.instagram.barcelona"),
            // 13 LINE
            new SocialApp("line_app", "LINE", R.drawable.line_app,
                    "jp.naver.line.android"),
            // 14 imo
            new SocialApp("imo", "imo", R.drawable.imo,
                    "com.imo.android.imoim")
    };

    private SocialAppCatalog() { }

    /**
     * Returns the backing array itself, not a copy, so callers should treat it as read-only.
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
     * Linear, exact and case-sensitive match; a null or empty key gives null without scanning.
     */
    public static SocialApp findByKey(String key) {
        if (TextUtils.isEmpty(key)) return null;
        for (SocialApp app : APPS) if (app.key.equals(key)) return app;
        return null;
    }

    /**
     * Example: " whatsapp,foo,whatsapp,x,,discord,tiktok,youtube" gives whatsapp, x, discord,
     * tiktok. Entries are trimmed, the unknown, duplicate and blank entries are skipped, and the
     * loop stops once four keys are kept. Null or empty input gives a new empty list.
     */
    public static List<String> splitKeys(String csv) {
        ArrayList<String> keys = new ArrayList<>();
        if (TextUtils.isEmpty(csv)) return keys;
        String[] raw = csv.split(",");
        for (String item : raw) {
            String key = item.trim();
            if (!key.isEmpty() && !keys.contains(key) && findByKey(key) != null) {
                keys.add(key);
                if (keys.size() >= MAX_SELECTION) break;
            }
        }
        return keys;
    }

    /**
     * Joins without trimming or validating, so round-tripping through splitKeys may drop entries;
     * null or empty gives an empty string.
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
     * Builds a new mutable list on each call, so callers may edit it freely.
     */
    public static List<String> defaultKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < APPS.length && i < MAX_SELECTION; i++) {
            keys.add(APPS[i].key);
        }
        return keys;
    }
}
