/*
 * Immutable set of glass rendering settings, with static helpers that store them and several side
 * settings in one SharedPreferences file. The settings are corner radii, refraction, blur,
 * dispersion, alpha, tint, a dark/light overlay and icon tint. Every static access goes through
 * getPrefs, which on first use runs a one-time step. That step writes the starting template's
 * refraction, blur, dispersion and edge alpha when the store was never configured or matches the
 * original template. load rebuilds a config from stored values, using defaults for missing keys.
 * The chained constructors all end in the full one, which clamps dark/light intensity to 0..100.
 * The getters turn fields into pixel sizes and ARGB colours.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class BlurConfig {
    public static final float DEFAULT_CORNER_RADIUS = 23f;
    public static final float DEFAULT_CORNER_RADIUS_1X1 = 16f;
    public static final float DEFAULT_REFRACTION_HEIGHT = 20f;
    public static final float DEFAULT_REFRACTION_OFFSET = 70f;
    /**
     * Below the 0.1 threshold in getWidgetBlurRadius, so this default maps to a widget blur of 15.
     */
    public static final float DEFAULT_BLUR_RADIUS = 0.01f;
    public static final float DEFAULT_DISPERSION = 0.5f;
    public static final int DEFAULT_ALPHA = 255;
    public static final float DEFAULT_TINT_HUE = 0f;
    public static final int DEFAULT_TINT_ALPHA = 0;
    public static final int DEFAULT_DARK_LIGHT_MODE = 0;
    public static final int DEFAULT_DARK_LIGHT_INTENSITY = 50; // 0..100 dial; 50 = native dark-light alphas (neutral)
    public static final boolean DEFAULT_ICON_TINT_ENABLED = false;
    public static final int DEFAULT_ICON_TINT_ALPHA = 0;
    public static final int DEFAULT_EDGE_ALPHA = 55;
    public static final float DEFAULT_EDGE_WIDTH_DP = 1.25f; // default edge width in dp
    public static final boolean DEFAULT_ICON_OWN_COLOR = false;
    public static final boolean DEFAULT_BORDER_CUT = false;
    public static final float DEFAULT_ICON_TINT_HUE_OVERRIDE = 0f;

    /**
     * Values for darkLightMode; getDarkLightColor treats any other value like off.
     */
    public static final int DARK_LIGHT_OFF = 0;
    public static final int DARK_LIGHT_DARK = 1;
    public static final int DARK_LIGHT_LIGHT = 2;

    private static final String PREFS_NAME = "com.renroza.glass.widgets.BlurConfigPrefs";
    private static final String KEY_CORNER_RADIUS = "corner_radius";
    private static final String KEY_CORNER_RADIUS_1X1 = "corner_radius_1x1";
    private static final String KEY_REFRACTION_HEIGHT = "refraction_height";
    private static final String KEY_REFRACTION_OFFSET = "refraction_offset";
    private static final String KEY_BLUR_RADIUS = "blur_radius";
    private static final String KEY_DISPERSION = "dispersion";
    private static final String KEY_ALPHA = "widget_alpha";
    private static final String KEY_TINT_HUE = "widget_tint_hue";
    private static final String KEY_TINT_ALPHA = "widget_tint_alpha";
    private static final String KEY_DARK_LIGHT_MODE = "widget_dark_light_mode";
    /**
     * Older intensity key, read with a fallback of 100; readDarkLightIntensity halves it onto the
     * current scale, where 50 is neutral.
     */
    private static final String LEGACY_DARK_LIGHT_INTENSITY = "widget_dark_light_intensity";
    private static final String KEY_DARK_LIGHT_INTENSITY = "widget_dark_light_intensity_v2";
    private static final String KEY_ICON_TINT_ENABLED = "icon_tint_enabled";
    private static final String KEY_TINT_RGB = "tint_rgb";
    private static final String KEY_ICON_TINT_RGB = "icon_tint_rgb";
    private static final String KEY_EDGE_ALPHA = "edge_alpha_pct";
    private static final String KEY_ICON_TINT_ALPHA = "icon_tint_alpha";
    private static final String KEY_EDGE_WIDTH = "edge_width_dp";
    private static final String KEY_ICON_OWN_COLOR = "icon_own_color";
    private static final String KEY_BORDER_CUT = "border_cut";
    private static final String KEY_ICON_TINT_HUE_OVERRIDE = "icon_tint_hue_override";
    /**
     * Edge alpha for a fresh store: initializeCloudOnce writes it, and getEdgeAlpha uses it as the
     * fallback while no marker key exists.
     */
    public static final int STARTING_EDGE_ALPHA = 50;
    /**
     * A stored RGB equal to 0 makes the colour getters derive the colour from tintHue instead.
     */
    public static final int TINT_RGB_UNSET = 0;

    public final float cornerRadius;
    public final float cornerRadius1x1;
    public final float refractionHeight;
    public final float refractionOffset;
    public final float blurRadius;
    public final float dispersion;
    public final int alpha;
    public final int tintAlpha;
    public final int darkLightMode;

    /**
     * Always within 0..100 after construction.
     */
    public final int darkLightIntensity;
    public final boolean iconTintEnabled;
    public final int iconTintAlpha;
    public final int tintRgb;
    public final int iconTintRgb;
    public final float tintHue;

    /**
     * Each shorter constructor fills the remaining fields with defaults or off values and
     * delegates down to the full constructor.
     */
    public BlurConfig(float cornerRadius, float refractionHeight, float refractionOffset,
                      float blurRadius, float dispersion) {
        this(cornerRadius, refractionHeight, refractionOffset, blurRadius, dispersion, DEFAULT_ALPHA,
                DEFAULT_TINT_HUE, DEFAULT_TINT_ALPHA, DARK_LIGHT_OFF);
    }

    public BlurConfig(float cornerRadius, float refractionHeight, float refractionOffset,
                      float blurRadius, float dispersion, int alpha, float tintHue, int tintAlpha) {
        this(cornerRadius, refractionHeight, refractionOffset, blurRadius, dispersion, alpha, tintHue,
                tintAlpha, DARK_LIGHT_OFF, DEFAULT_CORNER_RADIUS_1X1, false, DEFAULT_ICON_TINT_ALPHA);
    }

    public BlurConfig(float cornerRadius, float refractionHeight, float refractionOffset,
                      float blurRadius, float dispersion, int alpha, float tintHue, int tintAlpha,
                      int darkLightMode) {
        this(cornerRadius, refractionHeight, refractionOffset, blurRadius, dispersion, alpha, tintHue,
                tintAlpha, darkLightMode, DEFAULT_CORNER_RADIUS_1X1, false, DEFAULT_ICON_TINT_ALPHA);
    }

    public BlurConfig(float cornerRadius, float refractionHeight, float refractionOffset,
                      float blurRadius, float dispersion, int alpha, float tintHue, int tintAlpha,
                      int darkLightMode, float cornerRadius1x1) {
        this(cornerRadius, refractionHeight, refractionOffset, blurRadius, dispersion, alpha, tintHue,
                tintAlpha, darkLightMode, cornerRadius1x1, false, DEFAULT_ICON_TINT_ALPHA);
    }

    public BlurConfig(float cornerRadius, float refractionHeight, float refractionOffset,
                      float blurRadius, float dispersion, int alpha, float tintHue, int tintAlpha,
                      int darkLightMode, float cornerRadius1x1, boolean iconTintEnabled) {
        this(cornerRadius, refractionHeight, refractionOffset, blurRadius, dispersion, alpha, tintHue,
                tintAlpha, darkLightMode, cornerRadius1x1, iconTintEnabled, DEFAULT_ICON_TINT_ALPHA);
    }

    public BlurConfig(float cornerRadius, float refractionHeight, float refractionOffset,
                      float blurRadius, float dispersion, int alpha, float tintHue, int tintAlpha,
                      int darkLightMode, float cornerRadius1x1, boolean iconTintEnabled,
                      int iconTintAlpha) {
        this(cornerRadius, refractionHeight, refractionOffset, blurRadius, dispersion, alpha, tintHue,
                tintAlpha, darkLightMode, cornerRadius1x1, iconTintEnabled, iconTintAlpha,
                TINT_RGB_UNSET, TINT_RGB_UNSET);
    }

    public BlurConfig(float cornerRadius, float refractionHeight, float refractionOffset,
                      float blurRadius, float dispersion, int alpha, float tintHue, int tintAlpha,
                      int darkLightMode, float cornerRadius1x1, boolean iconTintEnabled,
                      int iconTintAlpha, int tintRgb, int iconTintRgb) {
        this(cornerRadius, refractionHeight, refractionOffset, blurRadius, dispersion, alpha, tintHue,
                tintAlpha, darkLightMode, cornerRadius1x1, iconTintEnabled, iconTintAlpha,
                tintRgb, iconTintRgb, DEFAULT_DARK_LIGHT_INTENSITY);
    }

    public BlurConfig(float cornerRadius, float refractionHeight, float refractionOffset,
                      float blurRadius, float dispersion, int alpha, float tintHue, int tintAlpha,
                      int darkLightMode, float cornerRadius1x1, boolean iconTintEnabled,
                      int iconTintAlpha, int tintRgb, int iconTintRgb, int darkLightIntensity) {
        this.cornerRadius = cornerRadius;
        this.cornerRadius1x1 = cornerRadius1x1;
        this.refractionHeight = refractionHeight;
        this.refractionOffset = refractionOffset;
        this.blurRadius = blurRadius;
        this.dispersion = dispersion;
        this.alpha = alpha;
        this.tintHue = tintHue;
        this.tintAlpha = tintAlpha;
        this.darkLightMode = darkLightMode;
        // Clamped, so a stored 150 becomes 100 and -5 becomes 0.
        this.darkLightIntensity = Math.max(0, Math.min(100, darkLightIntensity));
        this.iconTintEnabled = iconTintEnabled;
        this.iconTintAlpha = iconTintAlpha;
        this.tintRgb = tintRgb;
        this.iconTintRgb = iconTintRgb;
    }

    /**
     * Built from the plain defaults, not from the starting template.
     */
    public static BlurConfig defaults() {
        return new BlurConfig(DEFAULT_CORNER_RADIUS, DEFAULT_REFRACTION_HEIGHT,
                DEFAULT_REFRACTION_OFFSET, DEFAULT_BLUR_RADIUS, DEFAULT_DISPERSION,
                DEFAULT_ALPHA, DEFAULT_TINT_HUE, DEFAULT_TINT_ALPHA,
                DEFAULT_DARK_LIGHT_MODE, DEFAULT_CORNER_RADIUS_1X1,
                DEFAULT_ICON_TINT_ENABLED, DEFAULT_ICON_TINT_ALPHA);
    }

    /**
     * getPrefs runs the one-time step first. When that step writes the blur and refraction keys,
     * apply updates the in-memory store at once, so neverConfigured then returns false and the
     * saved-config path is taken.
     */
    public static BlurConfig load(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (neverConfigured(prefs)) {
            return startingGlass();
        }
        return readSavedConfig(prefs);
    }

    /**
     * A store counts as unconfigured only when all four keys are absent; any one of them is enough
     * to read saved values.
     */
    private static boolean neverConfigured(SharedPreferences prefs) {
        return !prefs.contains(KEY_BLUR_RADIUS)
                && !prefs.contains(KEY_REFRACTION_HEIGHT)
                && !prefs.contains(KEY_TINT_ALPHA)
                && !prefs.contains(KEY_DARK_LIGHT_MODE);
    }

    /**
     * Edge width, edge alpha, border cut, icon own colour and icon hue override are not fields of
     * the config and are saved only by their own setters.
     */
    public static void save(Context context, BlurConfig config) {
        getPrefs(context).edit()
                .putFloat(KEY_CORNER_RADIUS, config.cornerRadius)
                .putFloat(KEY_CORNER_RADIUS_1X1, config.cornerRadius1x1)
                .putFloat(KEY_REFRACTION_HEIGHT, config.refractionHeight)
                .putFloat(KEY_REFRACTION_OFFSET, config.refractionOffset)
                .putFloat(KEY_BLUR_RADIUS, config.blurRadius)
                .putFloat(KEY_DISPERSION, config.dispersion)
                .putInt(KEY_ALPHA, config.alpha)
                .putFloat(KEY_TINT_HUE, config.tintHue)
                .putInt(KEY_TINT_ALPHA, config.tintAlpha)
                .putInt(KEY_DARK_LIGHT_MODE, config.darkLightMode)
                .putInt(KEY_DARK_LIGHT_INTENSITY, config.darkLightIntensity)
                .putBoolean(KEY_ICON_TINT_ENABLED, config.iconTintEnabled)
                .putInt(KEY_ICON_TINT_ALPHA, config.iconTintAlpha)
                .putInt(KEY_TINT_RGB, config.tintRgb)
                .putInt(KEY_ICON_TINT_RGB, config.iconTintRgb)
                .apply();
    }

    /**
     * Radii are kept in dp; at density 2.75 the default 23 becomes 63.25 px.
     */
    public float getCornerRadiusPx(float density) {
        return cornerRadius * density;
    }

    public float getCornerRadius1x1Px(float density) {
        return cornerRadius1x1 * density;
    }

    /**
     * A tint alpha of zero or below gives transparent. Otherwise a set RGB wins over the hue,
     * which is taken at full saturation and value. For example, alpha 80 with the RGB unset and
     * hue 120 gives pure green at alpha 80.
     */
    public int getTintColor() {
        if (tintAlpha <= 0) return Color.TRANSPARENT;
        int rgb = tintRgb != TINT_RGB_UNSET ? tintRgb
                : Color.HSVToColor(new float[]{tintHue, 1f, 1f});
        return Color.argb(tintAlpha,
                Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    /**
     * iconTintAlpha is a percentage: 40 becomes round(0.4*255)=102, and values above 100 clamp to
     * 255. Without an icon RGB, the panel tint hue supplies the colour.
     */
    public int getIconTintColor() {
        if (!iconTintEnabled || iconTintAlpha <= 0) return Color.TRANSPARENT;
        int rgb = iconTintRgb != TINT_RGB_UNSET ? iconTintRgb
                : Color.HSVToColor(new float[]{tintHue, 1f, 1f});
        int a = Math.round((iconTintAlpha / 100f) * 255f);
        a = Math.max(0, Math.min(255, a));
        return Color.argb(a, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    /**
     * Dark uses a native alpha of 90 on black and light uses 60 on white, both scaled by
     * intensity: 50 keeps them, and 100 doubles dark to 180.
     */
    public int getDarkLightColor() {
        switch (darkLightMode) {
            case DARK_LIGHT_DARK:
                return Color.argb(scaledDarkLightAlpha(90, darkLightIntensity), 0, 0, 0);
            case DARK_LIGHT_LIGHT:
                return Color.argb(scaledDarkLightAlpha(60, darkLightIntensity), 255, 255, 255);
            default:
                return Color.TRANSPARENT;
        }
    }

    /**
     * Values under 0.1 map to a fixed 15. Others are halved, truncated and clamped to 1..25: 9
     * gives 4, 1 gives 0 raised to 1, and 80 gives 25.
     */
    public int getWidgetBlurRadius() {
        if (blurRadius < 0.1f) return 15;
        return Math.max(1, Math.min(25, (int) (blurRadius / 2f)));
    }

    @Override
    public String toString() {
        return "BlurConfig{" +
                "corner=" + cornerRadius +
                ", corner1x1=" + cornerRadius1x1 +
                ", refrHeight=" + refractionHeight +
                ", refrOffset=" + refractionOffset +
                ", blur=" + blurRadius +
                ", dispersion=" + dispersion +
                ", alpha=" + alpha +
                ", tintHue=" + tintHue +
                ", tintAlpha=" + tintAlpha +
                ", darkLight=" + (darkLightMode == DARK_LIGHT_DARK ? "dark" : darkLightMode == DARK_LIGHT_LIGHT ? "light" : "off") +
                ", darkLightIntensity=" + darkLightIntensity +
                ", iconTint=" + iconTintEnabled +
                ", iconTintAlpha=" + iconTintAlpha +
                '}';
    }

    /**
     * The class lock keeps two threads from running the one-time step together; every static
     * helper below comes through here, so any of them may trigger it.
     */
    public static SharedPreferences getPrefs(Context context) {
        synchronized (BlurConfig.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            initializeCloudOnce(prefs);
            return prefs;
        }
    }

    public static void initializeCloudOnce(SharedPreferences prefs) {
        // The flag is written at the end of the first run whatever the outcome, so later calls
        // return here without touching stored values.
        if (prefs.getBoolean("cloud_start_initialized", false)) return;
        BlurConfig config = readSavedConfig(prefs);

        // The store counts as stock when the original template matches its values and edge
        // settings, the widget alpha is the default, and neither icon tint nor icon own colour is
        // on.
        boolean unchangedStock = GlassTemplate.original().matches(config,
                prefs.getFloat(KEY_EDGE_WIDTH, DEFAULT_EDGE_WIDTH_DP),
                prefs.getInt(KEY_EDGE_ALPHA, DEFAULT_EDGE_ALPHA),
                prefs.getBoolean(KEY_BORDER_CUT, DEFAULT_BORDER_CUT))
                && config.alpha == DEFAULT_ALPHA
                && !config.iconTintEnabled
                && !prefs.getBoolean(KEY_ICON_OWN_COLOR, DEFAULT_ICON_OWN_COLOR);

        SharedPreferences.Editor editor = prefs.edit();
        // Only refraction, blur, dispersion and edge alpha are replaced; corner radii, tint and
        // the other keys keep their stored values.
        if (neverConfigured(prefs) || unchangedStock) {
            BlurConfig cloud = startingGlass();
            editor.putFloat(KEY_REFRACTION_HEIGHT, cloud.refractionHeight)
                    .putFloat(KEY_REFRACTION_OFFSET, cloud.refractionOffset)
                    .putFloat(KEY_BLUR_RADIUS, cloud.blurRadius)
                    .putFloat(KEY_DISPERSION, cloud.dispersion)
                    .putInt(KEY_EDGE_ALPHA, STARTING_EDGE_ALPHA);
        }

        editor.putBoolean("cloud_start_initialized", true).apply();
    }

    public static int getTintRgb(Context context) {
        return getPrefs(context).getInt(KEY_TINT_RGB, TINT_RGB_UNSET);
    }

    public static void setTintRgb(Context context, int rgb) {
        getPrefs(context).edit().putInt(KEY_TINT_RGB, rgb).apply();
    }

    public static boolean isIconOwnColor(Context context) {
        return getPrefs(context).getBoolean(KEY_ICON_OWN_COLOR, DEFAULT_ICON_OWN_COLOR);
    }

    public static void setIconOwnColor(Context context, boolean ownColor) {
        getPrefs(context).edit().putBoolean(KEY_ICON_OWN_COLOR, ownColor).apply();
    }

    public static int getIconTintRgb(Context context) {
        return getPrefs(context).getInt(KEY_ICON_TINT_RGB, TINT_RGB_UNSET);
    }

    public static void setIconTintRgb(Context context, int rgb) {
        getPrefs(context).edit().putInt(KEY_ICON_TINT_RGB, rgb).apply();
    }

    public static int getEdgeAlpha(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Before any marker key exists, the fallback is the starting edge alpha of 50 rather than
        // the plain default of 55.
        int defaultAlpha = neverConfigured(prefs) ? STARTING_EDGE_ALPHA : DEFAULT_EDGE_ALPHA;
        return prefs.getInt(KEY_EDGE_ALPHA, defaultAlpha);
    }

    public static float getEdgeWidthDp(Context context) {
        return getPrefs(context).getFloat(KEY_EDGE_WIDTH, DEFAULT_EDGE_WIDTH_DP);
    }

    public static void setEdgeWidthDp(Context context, float dp) {
        getPrefs(context).edit().putFloat(KEY_EDGE_WIDTH, dp).apply();
    }

    public static void setEdgeAlpha(Context context, int alpha) {
        getPrefs(context).edit().putInt(KEY_EDGE_ALPHA, alpha).apply();
    }

    public static void setCornerRadius1x1(Context context, float dp) {
        getPrefs(context).edit().putFloat(KEY_CORNER_RADIUS_1X1, dp).apply();
    }

    public static float getIconTintHueOverride(Context context) {
        return getPrefs(context).getFloat(KEY_ICON_TINT_HUE_OVERRIDE, DEFAULT_ICON_TINT_HUE_OVERRIDE);
    }

    public static void setIconTintHueOverride(Context context, float hue) {
        getPrefs(context).edit().putFloat(KEY_ICON_TINT_HUE_OVERRIDE, hue).apply();
    }

    /**
     * With own colour on and an icon RGB set, the hue comes from that RGB, so pure red gives 0;
     * otherwise the panel tint hue is used.
     */
    public static float getEffectiveIconHue(Context context, BlurConfig config) {
        if (isIconOwnColor(context) && config.iconTintRgb != TINT_RGB_UNSET) {
            float[] hsv = new float[3];
            Color.colorToHSV(config.iconTintRgb, hsv);
            return hsv[0];
        }
        return config.tintHue;
    }

    public static boolean isBorderCut(Context context) {
        return getPrefs(context).getBoolean(KEY_BORDER_CUT, DEFAULT_BORDER_CUT);
    }

    public static void setBorderCut(Context context, boolean cut) {
        getPrefs(context).edit().putBoolean(KEY_BORDER_CUT, cut).apply();
    }

    /**
     * The same template whose refraction, blur and dispersion initializeCloudOnce writes into a
     * fresh store.
     */
    public static BlurConfig startingGlass() {
        return GlassTemplate.cloud().toConfig();
    }

    /**
     * Each key falls back to its default and the tint RGBs fall back to unset, while intensity
     * goes through the older-key conversion.
     */
    private static BlurConfig readSavedConfig(SharedPreferences prefs) {
        return new BlurConfig(
                prefs.getFloat(KEY_CORNER_RADIUS, DEFAULT_CORNER_RADIUS),
                prefs.getFloat(KEY_REFRACTION_HEIGHT, DEFAULT_REFRACTION_HEIGHT),
                prefs.getFloat(KEY_REFRACTION_OFFSET, DEFAULT_REFRACTION_OFFSET),
                prefs.getFloat(KEY_BLUR_RADIUS, DEFAULT_BLUR_RADIUS),
                prefs.getFloat(KEY_DISPERSION, DEFAULT_DISPERSION),
                prefs.getInt(KEY_ALPHA, DEFAULT_ALPHA),
                prefs.getFloat(KEY_TINT_HUE, DEFAULT_TINT_HUE),
                prefs.getInt(KEY_TINT_ALPHA, DEFAULT_TINT_ALPHA),
                prefs.getInt(KEY_DARK_LIGHT_MODE, DEFAULT_DARK_LIGHT_MODE),
                prefs.getFloat(KEY_CORNER_RADIUS_1X1, DEFAULT_CORNER_RADIUS_1X1),
                prefs.getBoolean(KEY_ICON_TINT_ENABLED, DEFAULT_ICON_TINT_ENABLED),
                prefs.getInt(KEY_ICON_TINT_ALPHA, DEFAULT_ICON_TINT_ALPHA),
                prefs.getInt(KEY_TINT_RGB, TINT_RGB_UNSET),
                prefs.getInt(KEY_ICON_TINT_RGB, TINT_RGB_UNSET),
                readDarkLightIntensity(prefs));
    }

    /**
     * The current key is clamped to 0..100. Without it, the older value, defaulting to 100, is
     * clamped and halved: 100 gives 50 (neutral) and 75 gives 38.
     */
    public static int readDarkLightIntensity(SharedPreferences prefs) {
        if (prefs.contains(KEY_DARK_LIGHT_INTENSITY)) {
            return Math.max(0, Math.min(100, prefs.getInt(
                    KEY_DARK_LIGHT_INTENSITY, DEFAULT_DARK_LIGHT_INTENSITY)));
        }
        int legacy = prefs.getInt(LEGACY_DARK_LIGHT_INTENSITY, 100);
        return Math.round(Math.max(0, Math.min(100, legacy)) / 2f);
    }

    /**
     * Intensity 50 returns the native alpha unchanged. Native 90 at intensity 25 gives
     * round(90*25/50)=45, and at 100 it gives 180. Results clamp to 0..255.
     */
    public static int scaledDarkLightAlpha(int nativeAlpha, int intensity) {
        int i = Math.max(0, Math.min(100, intensity));
        return Math.max(0, Math.min(255, Math.round(nativeAlpha * i / 50f)));
    }
}
