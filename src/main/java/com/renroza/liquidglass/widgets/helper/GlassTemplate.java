/*
 * Defines a catalogue of fixed glass looks and converts between a look and a BlurConfig. Each look
 * bundles blur, refraction, tint and edge values in final fields. all() builds fourteen base
 * looks. Then, for each of nineteen colour families and each of nine tintable bases, it adds a
 * colour-tinted variant and a hue-only variant that reuse the base's geometry, giving 356 entries.
 * toConfig() turns a look into a BlurConfig. matches() checks whether a current config plus its
 * edge settings equals a look within a small float tolerance. families() exposes the same colour
 * table through the public Family type.
 */
package com.renroza.liquidglass.widgets.helper;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** A named glass look: the values of a BlurConfig plus edge width, edge alpha and border cut. */
public final class GlassTemplate {

    /** Tint alpha of the glass-tinted colour variants. */
    private static final int GLASS_TINT_ALPHA = 55;
    /** Tint alpha of the "full" colour variants. */
    private static final int FULL_TINT_ALPHA = 100;
    /** Icon tint alpha of the "full" colour variants. */
    private static final int FULL_SET_ICON_ALPHA = 20;
    /** Icon tint alpha of the glass-tinted colour variants. */
    private static final int ICON_TINT_ALPHA = 100;
    /** Names of the templates that get colour variants. */
    private static final String[] TINTABLE = {"Default", "Cloud", "Fog", "Frosted", "Pearl", "Snow", "Smoke", "Onyx",
            "Thread"};
    /** Per colour family: the deep glass shade and its light icon shade. */
    private static final Colour[] COLOURS = {
            new Colour("Red",         0xFFC62828, 0xFFFFCDD2),
            new Colour("Pink",        0xFFAD1457, 0xFFF8BBD0),
            new Colour("Purple",      0xFF6A1B9A, 0xFFE1BEE7),
            new Colour("Deep Purple", 0xFF4527A0, 0xFFD1C4E9),
            new Colour("Indigo",      0xFF283593, 0xFFC5CAE9),
            new Colour("Blue",        0xFF1565C0, 0xFFBBDEFB),
            new Colour("Light Blue",  0xFF0277BD, 0xFFB3E5FC),
            new Colour("Cyan",        0xFF00838F, 0xFFB2EBF2),
            new Colour("Teal",        0xFF00695C, 0xFFB2DFDB),
            new Colour("Green",       0xFF2E7D32, 0xFFC8E6C9),
            new Colour("Light Green", 0xFF558B2F, 0xFFDCEDC8),
            new Colour("Lime",       0xFF9E9D24,  0xFFF0F4C3),
            new Colour("Yellow",     0xFFF9A825,  0xFFFFF9C4),
            new Colour("Amber",      0xFFFF8F00,  0xFFFFECB3),
            new Colour("Orange",     0xFFEF6C00,  0xFFFFE0B2),
            new Colour("Deep Orange", 0xFFD84315, 0xFFFFCCBC),
            new Colour("Brown",      0xFF4E342E,  0xFFD7CCC8),
            new Colour("Grey",       0xFF424242,  0xFFF5F5F5),
            new Colour("Blue Grey",   0xFF37474F, 0xFFCFD8DC),
    };
    /**
     * Not unique: colour variants reuse their base's name, or "Sheer" for Default, so byName
     * depends on the bases sitting earlier in the list than any variant.
     */
    public final String name;
    public final String blurb;
    public final float cornerRadius;
    public final float cornerRadius1x1;
    public final float refractionHeight;
    public final float refractionOffset;
    public final float blurRadius;
    public final float dispersion;
    /**
     * Hue in degrees paired with tintAlpha; colour variants set it from hueOf, and matches()
     * ignores it whenever tintAlpha is 0.
     */
    public final float tintHue;
    public final int tintAlpha;
    public final int darkLightMode;
    public final float edgeWidthDp;
    public final int edgeAlpha;
    public final boolean borderCut;
    /** Icon tint alpha; 0 = no icon tint. */
    public final int iconTintAlpha;
    /** Glass tint colour; 0 = none. */
    public final int tintRgb;
    /** Icon tint colour; 0 = none. */
    public final int iconTintRgb;
    /** Name of the colour family this template was built from, else {@code null}. */
    public final String family;

    /**
     * Short form used by the base looks: both tint colours and the icon tint alpha are 0 and
     * family is null.
     */
    public GlassTemplate(String name, String blurb, float cornerRadius, float cornerRadius1x1,
                         float refractionHeight, float refractionOffset, float blurRadius,
                         float dispersion, float tintHue, int tintAlpha, int darkLightMode,
                         float edgeWidthDp, int edgeAlpha, boolean borderCut) {
        this(name, blurb, cornerRadius, cornerRadius1x1, refractionHeight, refractionOffset, blurRadius,
                dispersion, tintHue, tintAlpha, darkLightMode, edgeWidthDp, edgeAlpha, borderCut, 0, 0, 0);
    }

    public GlassTemplate(String name, String blurb, float cornerRadius, float cornerRadius1x1,
                         float refractionHeight, float refractionOffset, float blurRadius,
                         float dispersion, float tintHue, int tintAlpha, int darkLightMode,
                         float edgeWidthDp, int edgeAlpha, boolean borderCut, int tintRgb, int iconTintRgb,
                         int iconTintAlpha) {
        this(name, blurb, cornerRadius, cornerRadius1x1, refractionHeight, refractionOffset, blurRadius,
                dispersion, tintHue, tintAlpha, darkLightMode, edgeWidthDp, edgeAlpha, borderCut, tintRgb, iconTintRgb,
                iconTintAlpha, null);
    }

    /**
     * Full form that the other constructors delegate to; it stores every value as given, without
     * range checks.
     */
    public GlassTemplate(String name, String blurb, float cornerRadius, float cornerRadius1x1,
                         float refractionHeight, float refractionOffset, float blurRadius,
                         float dispersion, float tintHue, int tintAlpha, int darkLightMode,
                         float edgeWidthDp, int edgeAlpha, boolean borderCut, int tintRgb, int iconTintRgb,
                         int iconTintAlpha, String family) {
        this.family = family;
        this.name = name;
        this.blurb = blurb;
        this.cornerRadius = cornerRadius;
        this.cornerRadius1x1 = cornerRadius1x1;
        this.refractionHeight = refractionHeight;
        this.refractionOffset = refractionOffset;
        this.blurRadius = blurRadius;
        this.dispersion = dispersion;
        this.tintHue = tintHue;
        this.tintAlpha = tintAlpha;
        this.darkLightMode = darkLightMode;
        this.edgeWidthDp = edgeWidthDp;
        this.edgeAlpha = edgeAlpha;
        this.borderCut = borderCut;
        this.tintRgb = tintRgb;
        this.iconTintRgb = iconTintRgb;
        this.iconTintAlpha = iconTintAlpha;
    }

    /**
     * The "Default" look; it is the first entry of all() and is the base that colour variants
     * rename to "Sheer".
     */
    public static GlassTemplate original() {
        return new GlassTemplate("Default", "App defaults", 23f, 16f, 20f, 70f,
                0.01f, 0.5f, 0f, 0, 0, 1.25f, 55, false);
    }

    /**
     * Builds a new list on every call. The fourteen bases come first in fixed order, then the
     * variants grouped by colour, with each base's tinted variant just before its full one.
     */
    public static List<GlassTemplate> all() {
        List<GlassTemplate> list = new ArrayList<>();
        list.add(original());
        list.add(new GlassTemplate("Crystal", "Clear and sharp", 23f, 16f,
                34f, 100f, 0.01f, 0.75f, 0f, 0, 0, 1.75f, 80, false));
        list.add(new GlassTemplate("Lens", "Deep bend", 23f, 16f,
                46f, 118f, 0.01f, 0.6f, 0f, 0, 0, 1.5f, 65, false));
        list.add(new GlassTemplate("Mist", "A light blur", 23f, 16f,
                22f, 70f, 6f, 0.3f, 0f, 0, 0, 1.25f, 55, false));
        list.add(new GlassTemplate("Satin", "Soft with gloss", 23f, 16f,
                30f, 92f, 15f, 0.5f, 0f, 0, 0, 2.0f, 75, false));
        list.add(cloud());
        list.add(new GlassTemplate("Fog", "Blur, all of it", 23f, 16f,
                16f, 35f, 42f, 0.1f, 0f, 0, 0, 1.0f, 35, false));
        list.add(new GlassTemplate("Frosted", "Milky and soft", 23f, 16f,
                20f, 45f, 30f, 0.15f, 0f, 0, 2, 1.0f, 40, false));
        list.add(new GlassTemplate("Pearl", "Pale, still clear", 23f, 16f,
                26f, 80f, 12f, 0.35f, 0f, 0, 2, 1.5f, 60, false));
        list.add(new GlassTemplate("Snow", "Almost solid", 23f, 16f,
                14f, 30f, 46f, 0.05f, 0f, 0, 2, 0.75f, 30, false));
        list.add(new GlassTemplate("Smoke", "Dark and blurred", 23f, 16f,
                20f, 55f, 22f, 0.3f, 0f, 0, 1, 1.5f, 60, false));
        list.add(new GlassTemplate("Shadow", "Dark, still clear", 23f, 16f,
                30f, 95f, 8f, 0.45f, 0f, 0, 1, 2.0f, 70, false));
        list.add(new GlassTemplate("Onyx", "Nearly opaque", 23f, 16f,
                16f, 35f, 40f, 0.1f, 0f, 0, 1, 1.0f, 40, false));
        list.add(new GlassTemplate("Thread", "The finest rim", 23f, 16f,
                24f, 75f, 2f, 0.3f, 0f, 0, 0, 0.5f, 35, false));

        // Per colour and tintable base: a glass-tinted variant and a "full" hue-only variant,
        // both keeping the base's geometry.
        for (Colour c : COLOURS) {
            // byName searches the list being built and returns the base rather than a same-named
            // variant, because bases are added before this loop; a TINTABLE name without a base is
            // skipped.
            for (String base : TINTABLE) {
                GlassTemplate b = byName(list, base);
                if (b == null) continue;
                String tintedName = tintedName(base);
                // Example for Red and Cloud: the tinted variant is named "Cloud" with blurb "Red",
                // tint alpha 55, Red's glass and icon colours and icon alpha 100. The full variant
                // has blurb "Red full", tint alpha 100, no RGB colours and icon alpha 20.
                list.add(b.tinted(c, GLASS_TINT_ALPHA, ICON_TINT_ALPHA, tintedName, c.name));
                list.add(b.tintedByHue(c, FULL_TINT_ALPHA, FULL_SET_ICON_ALPHA, tintedName, c.name + " full"));
            }
        }
        return list;
    }

    private static GlassTemplate byName(List<GlassTemplate> list, String name) {
        for (GlassTemplate t : list) {
            if (t.name.equals(name)) return t;
        }
        return null;
    }

    /**
     * Values within 0.051 count as equal, so 20 and 20.05 match but 20 and 20.1 do not.
     */
    private static boolean near(float a, float b) {
        return Math.abs(a - b) < 0.051f;
    }

    private static String tintedName(String baseName) {
        return "Default".equals(baseName) ? "Sheer" : baseName;
    }

    /**
     * Keeps every geometry, blur, mode and edge value of this look. It sets only a hue and alpha
     * for the tint, zeroes both RGB colours and records the family name.
     */
    private GlassTemplate tintedByHue(Colour c, int washAlpha, int iconAlpha, String name, String blurb) {
        return new GlassTemplate(name, blurb, cornerRadius, cornerRadius1x1,
                refractionHeight, refractionOffset, blurRadius, dispersion, hueOf(c), washAlpha, darkLightMode,
                edgeWidthDp, edgeAlpha, borderCut,
                0, 0, iconAlpha, c.name);
    }

    /**
     * Like tintedByHue, but it also carries the family's glass and icon shades, so toConfig passes
     * non-zero RGB tints.
     */
    private GlassTemplate tinted(Colour c, int washAlpha, int iconAlpha, String name, String blurb) {
        return new GlassTemplate(name, blurb, cornerRadius, cornerRadius1x1,
                refractionHeight, refractionOffset, blurRadius, dispersion, hueOf(c), washAlpha, darkLightMode,
                edgeWidthDp, edgeAlpha, borderCut,
                c.glass, c.icon, iconAlpha, c.name);
    }

    /** Returns the rounded hue in degrees (0-360) of the colour's glass shade. */
    private static float hueOf(Colour c) {
        // colorToHSV fills hue, saturation and value, and only the hue is kept; Math.round yields
        // an int that is widened back to float.
        float[] hsv = new float[3];
        Color.colorToHSV(c.glass, hsv);
        return Math.round(hsv[0]);
    }

    /**
     * Same definition that all() inserts sixth in its list, available on its own.
     */
    public static GlassTemplate cloud() {
        return new GlassTemplate("Cloud", "Properly blurred", 23f, 16f,
                20f, 50f, 26f, 0.2f, 0f, 0, 0, 1.25f, 50, false);
    }

    /** Every colour family, in order. */
    public static List<Family> families() {
        // Copies each Colour into a Family, because Colour keeps its fields package-private.
        List<Family> out = new ArrayList<>(COLOURS.length);
        for (Colour c : COLOURS) out.add(new Family(c.name, c.glass, c.icon));
        return out;
    }

    /** A colour family with its deep and light shade. */
    public static final class Family {
        public final String name;
        /** The deep shade. */
        public final int colour;
        /** The light shade. */
        public final int light;

        public Family(String name, int colour, int light) {
            this.name = name;
            this.colour = colour;
            this.light = light;
        }
    }

    /**
     * Entry of the COLOURS table. The deep glass shade feeds both the tint colour and hueOf, and
     * the light shade becomes the icon tint.
     */
    public static final class Colour {
        final String name;
        final int glass;
        final int icon;

        public Colour(String name, int glass, int icon) {
            this.name = name;
            this.glass = glass;
            this.icon = icon;
        }
    }

    /** Whether these values are exactly what this template holds (tolerant of float round-trip). */
    public boolean matches(BlurConfig c, float edgeWidthDp, int edgeAlpha, boolean borderCut) {
        // Float values go through near(), while ints, booleans and RGB colours must be exactly
        // equal. Name, blurb and family are not compared. Hue is checked only when tintAlpha is
        // non-zero, so a base look with tintAlpha 0 matches any hue.
        return near(c.cornerRadius, cornerRadius)
                && near(c.cornerRadius1x1, cornerRadius1x1)
                && near(c.refractionHeight, refractionHeight)
                && near(c.refractionOffset, refractionOffset)
                && near(c.blurRadius, blurRadius)
                && near(c.dispersion, dispersion)
                && c.tintAlpha == tintAlpha
                && (tintAlpha == 0 || near(c.tintHue, tintHue))
                && c.darkLightMode == darkLightMode
                && c.tintRgb == tintRgb
                && c.iconTintRgb == iconTintRgb
                && c.iconTintAlpha == iconTintAlpha
                && near(edgeWidthDp, this.edgeWidthDp)
                && edgeAlpha == this.edgeAlpha
                && borderCut == this.borderCut;
    }

    /** The blur and tint values as a BlurConfig. */
    public BlurConfig toConfig() {
        // BlurConfig takes cornerRadius1x1 after darkLightMode, a constant 255, and a flag that is
        // true exactly when iconTintAlpha is positive. Edge width, edge alpha and border cut are
        // not part of it, which is why matches() takes them separately.
        return new BlurConfig(cornerRadius, refractionHeight, refractionOffset,
                blurRadius, dispersion, 255, tintHue, tintAlpha, darkLightMode, cornerRadius1x1,
                iconTintAlpha > 0, iconTintAlpha, tintRgb, iconTintRgb);
    }
}
