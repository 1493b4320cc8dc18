/*
 * Holds six fixed app catalogues, each a Family that bundles a prefs file name, a key prefix, a
 * slot cap and an ordered array of ComboApp entries, plus helpers that move a widget's selection
 * between list and comma-separated string form. A stored selection is read back through splitKeys,
 * which trims tokens, drops blanks, duplicates and keys not in that family, and caps the result at
 * slotCount. joinKeys writes a list back in the same comma form. When nothing is stored,
 * defaultKeys supplies the first slotCount catalogue keys. byId maps an id string to one of the
 * six families and returns AI for any id it does not know. All state is static and final and is
 * built once at class load.
 */
package com.renroza.liquidglass.widgets.helper;

import android.text.TextUtils;

import com.renroza.liquidglass.widgets.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared catalogue + persistence layout for every "App Icons Combo" widget.
 *
 * Persistence layout (per family, per widgetId):
 *   prefs file = {@link Family#prefsName}  ("SocialIconsPrefs", "GoogleIconsPrefs", ...)
 *   key  = "<keyPrefix><widgetId>"          (e.g. "socialApps_42")
 *   value= comma-separated list of app-keys ("instagram,whatsapp,...")
 *
 * Read sites fall back to {@link Family#defaultKeys()} when no per-widget
 * pref exists.
 */
public final class IconComboCatalog {

    /**
     * Immutable record of one selectable app; key is the token written into the stored comma list
     * and matched by findByKey, so it must not contain a comma and must be unique within its
     * family.
     */
    public static final class ComboApp {
        public final String key;
        public final String label;
        /**
         * Drawable resource id that IconComboSlots.apply puts into the slot's image view.
         */
        public final int    iconRes;
        /**
         * Default launch target; IconComboSlots.apply uses it unless a PackageResolver returns a
         * non-empty override, and falls back to a market details URI when the package has no
         * launch intent.
         */
        public final String packageName;
        public ComboApp(String key, String label, int iconRes, String packageName) {
            this.key = key; this.label = label; this.iconRes = iconRes;
            this.packageName = packageName;
        }
    }

    /**
     * Metadata wrapper for one combo-family. Owns the prefs file name, the
     * per-widget slot key prefix, the slot count and the full candidate
     * catalogue.
     */
    public static final class Family {
        /**
         * Matched by byId with String.equals; ids must differ across FAMILIES, or only the first
         * listed family with a given id is reachable.
         */
        public final String id;
        public final String title;
        /**
         * SharedPreferences file name; each of the six families uses a distinct file, so the same
         * widget id can hold separate selections in different families.
         */
        public final String prefsName;
        /**
         * Prepended to the widget id to form the pref key; with prefix "aiBarApps_" and widget 42
         * the key is "aiBarApps_42".
         */
        public final String keyPrefix;
        /**
         * Upper bound on the keys returned by defaultKeys and splitKeys: 8 for the three grid
         * families and 5 for the three bar families.
         */
        public final int    slotCount;
        /**
         * Catalogue order matters: its first slotCount entries are the defaults, and findByKey
         * returns the earliest match.
         */
        private final ComboApp[] apps;

        /**
         * Keeps the array reference as given, without copying or validating it, so an array
         * shorter than slotCount simply yields fewer defaults.
         */
        public Family(String id, String title, String prefsName, String keyPrefix,
                      int slotCount, ComboApp[] apps) {
            this.id = id; this.title = title; this.prefsName = prefsName;
            this.keyPrefix = keyPrefix; this.slotCount = slotCount; this.apps = apps;
        }

        /**
         * Returns the backing array itself rather than a copy, so a caller that writes into it
         * changes this family for every later lookup.
         */
        public ComboApp[] getAll() { return apps; }
        /**
         * Counts every candidate in the catalogue, not just the slotCount entries that can be
         * shown at once.
         */
        public int size()          { return apps.length; }

        /**
         * Default app keys for this family — first {@link #slotCount} entries
         * of {@link #apps}. Used when a widget has no per-id selection saved yet.
         */
        public List<String> defaultKeys() {
            ArrayList<String> defaults = new ArrayList<>();
            // Stops at whichever limit runs out first: for AI, 15 apps with slotCount 8 give the
            // first 8 keys, while a 3-app catalogue with slotCount 5 would give all 3.
            for (int i = 0; i < apps.length && i < slotCount; i++) {
                defaults.add(apps[i].key);
            }
            return defaults;
        }

        public ComboApp findByKey(String key) {
            // Null and empty keys short-circuit to null, which IconComboSlots.apply treats as an
            // empty slot and hides with View.GONE.
            if (TextUtils.isEmpty(key)) return null;
            // Linear scan in catalogue order; the largest catalogue here has 19 entries, so a
            // lookup costs at most 19 comparisons.
            for (ComboApp app : apps) {
                if (app.key.equals(key)) return app;
            }
            return null;
        }

        /** Split a comma-separated key string into a valid list of keys present in this family. */
        public List<String> splitKeys(String csv) {
            // The result keeps the order in which keys first appear in csv, and that order is the
            // slot order: index i fills containerIds[i] in IconComboSlots.apply.
            ArrayList<String> keys = new ArrayList<>();
            // Null or empty input yields an empty list, not defaultKeys; only a missing pref makes
            // IconComboSlots.selection use the defaults, so a saved empty selection stays empty.
            if (TextUtils.isEmpty(csv)) return keys;
            for (String token : csv.split(",")) {
                String key = token.trim();
                // Blanks and repeats are skipped before the catalogue lookup; keys.contains is a
                // linear check, but the list it scans never grows past slotCount.
                if (key.isEmpty() || keys.contains(key)) continue;
                // Unknown keys, such as keys that belong to another family, are dropped silently
                // and do not take up a slot.
                if (findByKey(key) != null) {
                    keys.add(key);
                    // The check runs after adding, so the loop ends as soon as the list is full;
                    // with slotCount 2, input "k1,,k1,zz,k2,k3" (zz unknown) gives [k1, k2], and
                    // k3 is never read.
                    if (keys.size() >= slotCount) break;
                }
            }
            return keys;
        }
    }

    // ── AI families ───────────────────────────────────────────────────────────

    public static final Family AI = new Family(
            "ai",
            "AI Apps",
            "AiIconsPrefs",
            "aiApps_",
            8,
            new ComboApp[]{
                    new ComboApp("chatgpt",   "ChatGPT",      R.drawable.ai_chatgpt,   "com.openai.chatgpt"),
                    new ComboApp("perplexity","Perplexity",   R.drawable.ai_perplexity,"ai.perplexity.app.android"),
                    new ComboApp("gemini",    "Gemini",       R.drawable.ai_gemini,    "com.google.android.apps.bard"),
                    new ComboApp("copilot",   "Copilot",      R.drawable.ai_copilot,   "com.microsoft.copilot"),
                    new ComboApp("meta",      "Meta AI",      R.drawable.ai_meta,      "com.facebook.stella"),
                    new ComboApp("deepseek",  "DeepSeek",     R.drawable.ai_deepseek,  "com.deepseek.chat"),
                    new ComboApp("grok",      "Grok",         R.drawable.ai_grok,      "ai.x.grok"),
                    new ComboApp("claude",    "Claude",       R.drawable.ai_claude,    "com.anthropic.claude"),
                    new ComboApp("faceapp",   "FaceApp",      R.drawable.faceapp_ai,    "io.faceapp"),
                    new ComboApp("characterai","Character AI", R.drawable.character_ai,  "ai.character.app"),
                    new ComboApp("pixverse",  "PixVerse",     R.drawable.pixverse,     "com.pixverseai.pixverse"),
                    new ComboApp("kling",     "Kling AI",     R.drawable.kling_ai,      "kling.ai.video.chat"),
                    new ComboApp("talkie",    "Talkie",       R.drawable.talkie_ai,    "com.weaver.app.prod"),
                    new ComboApp("remini",    "Remini",       R.drawable.remini_ai,    "com.bigwinepot.nwdn.international"),
                    new ComboApp("suno",      "Suno",         R.drawable.suno_ai,      "com.suno.android")
            });

    // ── Google families ───────────────────────────────────────────────────────

    public static final Family GOOGLE = new Family(
            "google",
            "Google Apps",
            "GoogleIconsPrefs",
            "googleApps_",
            8,
            new ComboApp[]{
                    new ComboApp("chrome",    "Chrome",    R.drawable.crome4,           "com.android.chrome"),
                    new ComboApp("gmail",     "Gmail",     R.drawable.gmail3,           "com.google.android.gm"),
                    new ComboApp("photos",    "Photos",    R.drawable.photo5,           "com.google.android.apps.photos"),
                    new ComboApp("drive",     "Drive",     R.drawable.google_drive1,   "com.google.android.apps.docs"),
                    new ComboApp("youtube",   "YouTube",   R.drawable.youtube5,         "com.google.android.youtube"),
                    new ComboApp("gemini",    "Gemini",    R.drawable.gemini5,          "com.google.android.apps.bard"),
                    new ComboApp("google",    "Google",    R.drawable.google5,          "com.google.android.googlequicksearchbox"),
                    new ComboApp("playstore", "Play Store",R.drawable.playstore5,       "com.android.vending"),
                    new ComboApp("maps",      "Maps",      R.drawable.google_map,      "com.google.android.apps.maps"),
                    new ComboApp("translate", "Translate", R.drawable.google_trans,    "com.google.android.apps.translate"),
                    new ComboApp("messages",  "Messages",  R.drawable.google_message,  "com.google.android.apps.messaging"),
                    new ComboApp("lens",      "Lens",      R.drawable.google_lens,      "com.google.ar.lens"),
                    new ComboApp("authenticator","Authenticator",R.drawable.google_authenticator, "com.google.android.apps.authenticator2"),
                    new ComboApp("meet",      "Meet",      R.drawable.google_meet,     "com.google.android.apps.tachyon"),
                    new ComboApp("docs",      "Docs",      R.drawable.g_docs,           "com.google.android.apps.docs.editors.docs"),
                    new ComboApp("sheets",    "Sheets",    R.drawable.g_sheet,        "com.google.android.apps.docs.editors.sheets"),
                    new ComboApp("keep",      "Keep",      R.drawable.google_keep,     "com.google.android.keep"),
                    new ComboApp("home",      "Home",      R.drawable.google_home,     "com.google.android.apps.chromecast.app"),
                    new ComboApp("earth",     "Earth",     R.drawable.google_earth,     "com.google.earth")
            });

    // ── Social families ───────────────────────────────────────────────────────

    public static final Family SOCIAL = new Family(
            "social",
            "Social Apps",
            "SocialIconsPrefs",
            "socialApps_",
            8,
            new ComboApp[]{
                    new ComboApp("instagram", "Instagram", R.drawable.instagram2, "com.instagram.android"),
                    new ComboApp("whatsapp",  "WhatsApp",  R.drawable.whatsapp2,  "com.whatsapp"),
                    new ComboApp("snapchat",  "Snapchat",  R.drawable.snapchat2,  "com.snapchat.android"),
                    new ComboApp("tiktok",    "TikTok",    R.drawable.tic_toc,    "com.ss.android.ugc.trill"),
                    new ComboApp("discord",   "Discord",   R.drawable.discord2,   "com.discord"),
                    new ComboApp("facebook",  "Facebook",  R.drawable.facebook,  "com.facebook.katana"),
                    new ComboApp("x",         "X",         R.drawable.x_twiter,   "com.twitter.android"),
                    new ComboApp("telegram",  "Telegram",  R.drawable.telegram,  "org.telegram.messenger"),
                    new ComboApp("youtube",   "YouTube",   R.drawable.youtube5,     "com.google.android.youtube"),
                    new ComboApp("linkedin",   "LinkedIn",   R.drawable.linkedin,   "com.linkedin.android"),
                    new ComboApp("reddit",     "Reddit",     R.drawable.reddit,      "com.reddit.frontpage"),
                    new ComboApp("threads",    "Threads",    R.drawable.threads,     "com.instagram.barcelona"),
                    new ComboApp("line_app",   "LINE",     R.drawable.line_app,   "jp.naver.line.android"),
                    new ComboApp("imo",        "imo",        R.drawable.imo,        "com.imo.android.imoim")

            });

    // ── Bento combo AI Bar family (5 slots) ───────────────────────────────────

    public static final Family AI_BAR = new Family(
            "ai_bar",
            "AI Apps",
            "AiMixBarPrefs",
            "aiBarApps_",
            5,
            new ComboApp[]{
                    new ComboApp("chatgpt",    "ChatGPT",    R.drawable.chat_gpt62,  "com.openai.chatgpt"),
                    new ComboApp("perplexity", "Perplexity", R.drawable.perplex32,   "ai.perplexity.app.android"),
                    new ComboApp("gemini",     "Gemini",     R.drawable.gamini22,    "com.google.android.apps.bard"),
                    new ComboApp("claude",     "Claude",     R.drawable.claude_icon2,"com.anthropic.claude"),
                    new ComboApp("copilot",    "Copilot",    R.drawable.copilot22,   "com.microsoft.copilot"),
                    new ComboApp("grok",       "Grok",       R.drawable.groock2,     "ai.x.grok"),
                    new ComboApp("deepseek",   "DeepSeek",   R.drawable.deepseek32,  "com.deepseek.chat"),
                    new ComboApp("meta",       "Meta AI",    R.drawable.ai_meta,     "com.facebook.stella"),
                    new ComboApp("faceapp",   "FaceApp",    R.drawable.faceapp_ai,   "io.faceapp"),
                    new ComboApp("characterai","Character AI", R.drawable.character_ai,  "ai.character.app"),
                    new ComboApp("pixverse",  "PixVerse",   R.drawable.pixverse,      "com.pixverseai.pixverse"),
                    new ComboApp("kling",     "Kling AI",   R.drawable.kling_ai,      "kling.ai.video.chat"),
                    new ComboApp("talkie",    "Talkie",     R.drawable.talkie_ai,     "com.weaver.app.prod"),
                    new ComboApp("remini",    "Remini",     R.drawable.remini_ai,     "com.bigwinepot.nwdn.international"),
                    new ComboApp("suno",      "Suno",       R.drawable.suno_ai,       "com.suno.android")
            });

    // ── Bento combo Google SearchBar family (5 slots) ─────────────────────────

    public static final Family GOOGLE_BAR = new Family(
            "google_bar",
            "Google Apps",
            "SearchBar7Prefs",
            "googleBarApps_",
            5,
            new ComboApp[]{
                    new ComboApp("chrome",     "Chrome",         R.drawable.crome3,           "com.android.chrome"),
                    new ComboApp("gemini",     "Gemini",         R.drawable.gamini3,          "com.google.android.apps.bard"),
                    new ComboApp("youtube",    "YouTube",        R.drawable.youtube4,         "com.google.android.youtube"),
                    new ComboApp("photos",     "Photos",         R.drawable.photo4,           "com.google.android.apps.photos"),
                    new ComboApp("gmail",      "Gmail",          R.drawable.gmail2,           "com.google.android.gm"),
                    new ComboApp("playstore",  "Play Store",     R.drawable.playstore4,       "com.android.vending"),
                    new ComboApp("drive",      "Drive",          R.drawable.google_drive1,  "com.google.android.apps.docs"),
                    new ComboApp("google",     "Google",         R.drawable.google5,          "com.google.android.googlequicksearchbox"),
                    new ComboApp("maps",       "Maps",           R.drawable.google_map,      "com.google.android.apps.maps"),
                    new ComboApp("translate",  "Translate",      R.drawable.google_trans,   "com.google.android.apps.translate"),
                    new ComboApp("messages",   "Messages",       R.drawable.google_message, "com.google.android.apps.messaging"),
                    new ComboApp("lens",       "Lens",           R.drawable.google_lens,      "com.google.ar.lens"),
                    new ComboApp("authenticator","Authenticator",R.drawable.google_authenticator, "com.google.android.apps.authenticator2"),
                    new ComboApp("meet",       "Meet",           R.drawable.google_meet,     "com.google.android.apps.tachyon"),
                    new ComboApp("docs",       "Docs",           R.drawable.g_docs,          "com.google.android.apps.docs.editors.docs"),
                    new ComboApp("sheets",     "Sheets",         R.drawable.g_sheet,        "com.google.android.apps.docs.editors.sheets"),
                    new ComboApp("keep",       "Keep",           R.drawable.google_keep,      "com.google.android.keep"),
                    new ComboApp("home",       "Home",           R.drawable.google_home,      "com.google.android.apps.chromecast.app"),
                    new ComboApp("earth",      "Earth",          R.drawable.google_earth,     "com.google.earth")
            });

    // ── Bento combo Social SearchBar family (5 slots) ─────────────────────────

    public static final Family SOCIAL_BAR = new Family(
            "social_bar",
            "Social Apps",
            "SocialIconsBarPrefs",
            "socialBarApps_",
            5,
            new ComboApp[]{
                    new ComboApp("instagram",  "Instagram",  R.drawable.insta2,      "com.instagram.android"),
                    new ComboApp("whatsapp",   "WhatsApp",   R.drawable.whatsapp22, "com.whatsapp"),
                    new ComboApp("telegram",   "Telegram",   R.drawable.talligram2, "org.telegram.messenger"),
                    new ComboApp("x",          "X",          R.drawable.twiter2,    "com.twitter.android"),
                    new ComboApp("facebook",   "Facebook",   R.drawable.facebook2,  "com.facebook.katana"),
                    new ComboApp("snapchat",   "Snapchat",   R.drawable.snapchat22, "com.snapchat.android"),
                    new ComboApp("tiktok",     "TikTok",     R.drawable.tic_toc,  "com.ss.android.ugc.trill"),
                    new ComboApp("discord",    "Discord",    R.drawable.discord2,  "com.discord"),
                    new ComboApp("youtube",    "YouTube",    R.drawable.youtube5,  "com.google.android.youtube"),
                    new ComboApp("linkedin",   "LinkedIn",   R.drawable.linkedin,   "com.linkedin.android"),
                    new ComboApp("reddit",     "Reddit",     R.drawable.reddit,      "com.reddit.frontpage"),
                    new ComboApp("threads",    "Threads",    R.drawable.threads,     "com.instagram.barcelona"),
                    new ComboApp("line_app",   "LINE",     R.drawable.line_app,   "jp.naver.line.android"),
                    new ComboApp("imo",        "imo",        R.drawable.imo,        "com.imo.android.imoim")
            });

    /**
     * Must stay below the six constants: static fields initialise in textual order, so declaring
     * it earlier would fill it with nulls and make byId throw.
     */
    private static final Family[] FAMILIES = {AI, GOOGLE, SOCIAL, AI_BAR, GOOGLE_BAR, SOCIAL_BAR};

    /** Look up a family by its id; unknown ids fall back to {@link #AI}. */
    public static Family byId(String id) {
        // A null id matches nothing because String.equals(null) is false, so it also falls through
        // to AI.
        for (Family f : FAMILIES) if (f.id.equals(id)) return f;
        // Because this fallback is silent, a mistyped id reads and writes the AI family's prefs
        // file instead of failing.
        return AI;
    }

    /** Join a list of app-keys into the canonical comma-separated pref string. */
    public static String joinKeys(List<String> keys) {
        // Null and empty lists both store "", which splitKeys reads back as an empty list rather
        // than the defaults.
        if (keys == null || keys.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        // Elements are appended as they are, with no trimming, escaping or deduplication; [k1, k2]
        // gives "k1,k2", and splitKeys later drops any repeats or unknown keys.
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(keys.get(i));
        }
        return sb.toString();
    }

    /**
     * Private constructor: the class exposes only static members and nested types and is not meant
     * to be instantiated.
     */
    private IconComboCatalog() {}
}
