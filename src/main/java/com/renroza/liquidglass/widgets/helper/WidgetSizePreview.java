/*
 * Builds and sizes in-app previews of the clock and battery widgets inside a container cell.
 * attach clears the cell, puts a LiquidGlassCard at child index 0 and inflates the widget layout
 * above it. The returned root is then passed to applyThreshold, applyResponsive or applyOval,
 * which read the cell size in dp, size the root and card, and draw text bitmaps, gauges and tint.
 * Each apply method stores a size signature in the root's tag and skips work when it matches, so
 * invalidate is needed to force a redraw at unchanged sizes.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.ui.LiquidGlassCard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.MiscUtils;
import unnamed.StringFormatter;
import unnamed.WidgetHelper;

public final class WidgetSizePreview {

    private static final int GLASS_BASE_COLOR = 0xFF080810;

    /**
     * Corner radius as a fraction of the cell width in px; squareRadiusPx caps it at half the box
     * height.
     */
    private static final float SQUARE_CORNER_RATIO = 0.14138818f;

    private static final int DEFAULT_MAX_WIDTH_FOR_SCALING = 200;
    /**
     * Square side in dp used when maxReliable is not above it.
     */
    private static final int SIM_MIN_HEIGHT_DP = 130;

    private WidgetSizePreview() {
    }

    /**
     * Draws day, date and time as bitmaps whose text size is a fraction of simSize, crops them by
     * innerScale through scaleTextBox, sets spacing margins from the same size and applies the
     * tint. For simSize 130 the time gets text size 40.95 and a top margin of 3.25 dp before
     * rounding to px.
     */
    private static void applyClockContent(Context ctx, View root, int simSize, float innerScale) {
        // Read on every draw but not part of any signature, so a toggle alone shows only after
        // invalidate.
        boolean h24 = PreferenceManager.getDefaultSharedPreferences(ctx)
            .getBoolean("enable_24_hour_clock", false);
        Date now = new Date();
        String day = new SimpleDateFormat("EEEE", Locale.getDefault())
            .format(now).toUpperCase();
        String date = new SimpleDateFormat("MMMM dd", Locale.getDefault())
            .format(now).toUpperCase();
        // The hh pattern gives 12-hour time with no AM/PM marker.
        String time = new SimpleDateFormat(h24 ? "HH:mm" : "hh:mm",
                Locale.getDefault()).format(now);

        ImageView dayView = root.findViewById(R.id.day);
        ImageView dateView = root.findViewById(R.id.date);
        ImageView timeView = root.findViewById(R.id.current_time);

        setBitmap(dayView, scaleTextBox(
            TextBitmapCreator.createTextBitmap(ctx, day, simSize * 0.085f,
                64, Gravity.CENTER, false), innerScale));
        setBitmap(dateView, scaleTextBox(
            TextBitmapCreator.createTextBitmap(ctx, date, simSize * 0.09f,
                64, Gravity.CENTER, false), innerScale));
        setBitmap(timeView, scaleTextBox(
            TextBitmapCreator.createTextBitmap(ctx, time, simSize * 0.315f,
                64, Gravity.CENTER, false), innerScale));

        // Margins scale with simSize, so spacing shrinks along with the text.
        setMarginBottom(dateView, px(ctx, simSize * 0.06f));
        setMarginTop(dayView, px(ctx, simSize * 0.065f));
        setMarginTop(timeView, px(ctx, simSize * 0.025f));

        int tint = iconTint(ctx);
        tint(dayView, tint);
        tint(dateView, tint);
        tint(timeView, tint);
    }

    /**
     * Example at density 1: wDp 200 gives about 28.3 px, but for a 40 px tall box the cap of 20 px
     * wins and the ends become fully round.
     */
    private static float squareRadiusPx(Context ctx, int wDp, int yPx) {
        float square = px(ctx, wDp) * SQUARE_CORNER_RATIO;
        return Math.min(square, yPx / 2f);
    }

    /**
     * Resizes and centres the card that attach placed at child index 0; if that child is missing
     * or not a LiquidGlassCard nothing happens. Params that are not FrameLayout params are
     * replaced so gravity can be set.
     */
    private static void applyGlass(ViewGroup cell, int wPx, int hPx, float radiusPx) {
        View glass = cell.getChildAt(0);
        if (!(glass instanceof LiquidGlassCard)) {
            return;
        }
        LiquidGlassCard card = (LiquidGlassCard) glass;
        ViewGroup.LayoutParams lp = card.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            lp = new FrameLayout.LayoutParams(wPx, hPx);
        }
        lp.width = wPx;
        lp.height = hPx;
        ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        card.setLayoutParams(lp);
        card.setCornerRadiusPx(radiusPx);
    }

    /**
     * Sizes the preview as a square of side sim dp. When maxReliable exceeds 130, sim is the cell
     * width capped by the width-for-scaling preference; otherwise it is the width capped at 130.
     * Example: cell 180 dp, preference 200 and maxReliable 200 give 180, while maxReliable 100
     * gives 130.
     */
    public static void applyThreshold(View preview, ViewGroup cell, int maxReliable) {
        if (preview == null || cell == null) {
            return;
        }
        Context ctx = preview.getContext();
        int wDp = cellW(ctx, cell);
        int maxScale = maxWidthForScaling(ctx);
        int sim = SIM_MIN_HEIGHT_DP < maxReliable
            ? Math.min(wDp, maxScale)
            : Math.min(wDp, SIM_MIN_HEIGHT_DP);
        String sig = StringFormatter.formatTag("t", sim);
        if (unchanged(preview, sig)) {
            return;
        }
        int px = px(ctx, sim);
        setBox(preview, px, px);
        applyGlass(cell, px, px, squareRadiusPx(ctx, wDp, px));
        // innerScale 1 leaves the text bitmaps uncropped.
        applyClockContent(ctx, preview, sim, 1f);
    }

    public static void applyResponsive(View preview, ViewGroup cell,
                                       int heightPct, int maxReliable) {
        if (preview == null || cell == null) {
            return;
        }
        Context ctx = preview.getContext();
        int wDp = cellW(ctx, cell);
        int hDp = cellH(ctx, cell);
        int maxScale = maxWidthForScaling(ctx);
        // A heightPct of 100 or more means full height and is recorded as 0; lower values are
        // raised to at least 40 percent. Example: hDp 200 gives 100 for 50 percent and 80 for 20
        // percent.
        int presetH = heightPct >= 100 ? 0
            : Math.max(1, Math.round(Math.max(40, heightPct) * hDp / 100f));
        int base = SIM_MIN_HEIGHT_DP < maxReliable
            ? Math.min(wDp, maxScale)
            : Math.min(wDp, SIM_MIN_HEIGHT_DP);

        // Example: base 180 and presetH 100 give boxH 100, while presetH 0 leaves boxH at 180.
        int boxH = presetH > 0 ? Math.min(base, presetH) : base;
        // The width is compared too, so a width change alone redraws.
        String sig = MiscUtils.formatStringIntPair("r", "|", presetH, boxH) + "|" + wDp;
        if (unchanged(preview, sig)) {
            return;
        }

        // The box spans the full cell width while the text is sized from boxH, so width and text
        // size change independently.
        int wPx = px(ctx, wDp);
        int hPx = px(ctx, presetH > 0 ? presetH : hDp);
        setBox(preview, wPx, hPx);

        // Continuing the example, 100 / 180 gives about 0.56, so transparent rows are cropped from
        // the text bitmaps; presetH 0 gives 1 and no crop. A base of 0 (unknown width) also gives
        // 1 and avoids dividing by zero.
        float innerScale = base > 0 ? Math.min(1f, boxH / (float) base) : 1f;
        applyGlass(cell, wPx, hPx, squareRadiusPx(ctx, wDp, hPx));
        applyClockContent(ctx, preview, boxH, innerScale);
    }

    /**
     * Sizes the battery preview to the cell width and to the cell height capped at maxOvalPx,
     * fully rounds the card, then sets the gauge images and percent text from the current level.
     * The level is not in the signature, so a level change alone redraws only after invalidate.
     */
    public static void applyOval(View oval, ViewGroup cell, int maxOvalPx) {
        if (oval == null || cell == null) {
            return;
        }
        Context ctx = oval.getContext();
        int wDp = cellW(ctx, cell);
        int size = Math.min(cellH(ctx, cell), maxOvalPx);
        if (unchanged(oval, MiscUtils.formatStringIntPair("o", "|", size, wDp))) {
            return;
        }

        int wPx = px(ctx, wDp);
        int hPx = px(ctx, size);
        setBox(oval, wPx, hPx);
        applyGlass(cell, wPx, hPx, hPx / 2f);

        int value = batteryPct(ctx);

        ImageView fill = oval.findViewById(R.id.charging_bg);
        ImageView stroke = oval.findViewById(R.id.charging);
        ImageView pct = oval.findViewById(R.id.battery_value);

        // The gauge images are 9 percent wider than size in dp: size 100 gives 109 dp, converted
        // to px, at the box's px height.
        float gauge = size * 1.09f;
        setSize(fill, px(ctx, gauge), hPx);
        setSize(stroke, px(ctx, gauge), hPx);
        if (stroke != null) {
            // findViewById returns null when the layout lacks the view, hence the guard; setSize
            // and setMarginStart check for null themselves.
            stroke.setImageResource(batteryTier(value));
        }
        setMarginStart(pct, px(ctx, size * 0.22f));
        if (pct != null) {
            pct.setImageBitmap(TextBitmapCreator.createTextBitmap(
                ctx, StringFormatter.formatValue(value, "%"),
                size * 0.28f, 15, Gravity.CENTER, false));
        }

        int tint = iconTint(ctx);
        tint(fill, tint);
        tint(stroke, tint);
        tint(pct, tint);
    }

    /**
     * Replaces the cell's children with a LiquidGlassCard at index 0, sized 0×0 until an apply
     * method sizes it, and puts the inflated layout above it. Inflating against the cell without
     * attaching gives the root the cell's params type before it is added. The background image is
     * cleared, leaving the card behind it visible.
     */
    public static View attach(ViewGroup cell, int layout) {
        if (cell == null) {
            return null;
        }
        cell.removeAllViews();
        LiquidGlassCard card = new LiquidGlassCard(cell.getContext());
        card.setGlassBaseColor(GLASS_BASE_COLOR);
        cell.addView(card, 0, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));

        View root = LayoutInflater.from(cell.getContext()).inflate(layout, cell, false);
        cell.addView(root);

        ImageView bg = root.findViewById(R.id.background_image);
        if (bg != null) {
            bg.setImageDrawable(null);
        }
        return root;
    }

    /**
     * Dropping the stored signature makes the next apply call redraw.
     */
    public static void invalidate(View preview) {
        if (preview != null) {
            preview.setTag(null);
        }
    }

    /**
     * Returns true when sig equals the view's tag; otherwise stores sig and returns false. The tag
     * therefore serves as the cache, and any other tag on that view is overwritten.
     */
    private static boolean unchanged(View preview, String sig) {
        if (sig.equals(preview.getTag())) {
            return true;
        }
        preview.setTag(sig);
        return false;
    }

    /**
     * Registering a null receiver returns the last sticky battery broadcast without registering
     * anything. Level is scaled to percent: level 3 of scale 5 gives 60. A missing broadcast,
     * invalid extras or any exception gives 70.
     */
    private static int batteryPct(Context ctx) {
        try {
            Intent battery = ctx.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return 70;
            }
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                return Math.round(level * 100f / scale);
            }
        } catch (Exception e) {
        }
        return 70;
    }

    private static int iconTint(Context ctx) {
        try {
            return BlurConfig.load(ctx).getIconTintColor();
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    /**
     * Buckets by tens with inclusive bounds: 45 gives battery_pro5, 80 gives battery_pro8, and
     * anything above 80 gives battery_pro9.
     */
    private static int batteryTier(int pct) {
        if (pct <= 10) return R.drawable.battery_pro1;
        if (pct <= 20) return R.drawable.battery_pro2;
        if (pct <= 30) return R.drawable.battery_pro3;
        if (pct <= 40) return R.drawable.battery_pro4;
        if (pct <= 50) return R.drawable.battery_pro5;
        if (pct <= 60) return R.drawable.battery_pro6;
        if (pct <= 70) return R.drawable.battery_pro7;
        if (pct <= 80) return R.drawable.battery_pro8;
        return R.drawable.battery_pro9;
    }

    /**
     * getInt throws ClassCastException when the key holds another type, so any failure falls back
     * to 200.
     */
    private static int maxWidthForScaling(Context ctx) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getInt("widget_max_width_for_scaling",
                    DEFAULT_MAX_WIDTH_FOR_SCALING);
        } catch (Exception e) {
            return DEFAULT_MAX_WIDTH_FOR_SCALING;
        }
    }

    /**
     * An explicit positive layout width wins. MATCH_PARENT, WRAP_CONTENT or missing params fall
     * back to the measured width, which is 0 before layout, and 0 is returned for an unknown
     * width.
     */
    private static int cellW(Context ctx, ViewGroup cell) {
        ViewGroup.LayoutParams lp = cell.getLayoutParams();
        int px = lp != null ? lp.width : 0;
        if (px <= 0) {
            px = cell.getWidth();
        }
        return dpOf(ctx, px);
    }

    private static int cellH(Context ctx, ViewGroup cell) {
        ViewGroup.LayoutParams lp = cell.getLayoutParams();
        int px = lp != null ? lp.height : 0;
        if (px <= 0) {
            px = cell.getHeight();
        }
        return dpOf(ctx, px);
    }

    /**
     * Example: at density 2.625, 130 dp becomes round(341.25) = 341 px.
     */
    private static int px(Context ctx, float dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Non-positive px maps to 0. 341 px at density 2.625 gives back 130 dp.
     */
    private static int dpOf(Context ctx, int px) {
        if (px <= 0) {
            return 0;
        }
        return Math.round(px / ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Callers pass a non-null view. Params that are not FrameLayout params are replaced so gravity
     * can be centred.
     */
    private static void setBox(View v, int wPx, int hPx) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            lp = new FrameLayout.LayoutParams(wPx, hPx);
        }

        lp.width = wPx;
        lp.height = hPx;
        ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        v.setLayoutParams(lp);
    }

    /**
     * Keeps the view's existing params type, unlike setBox, and skips views with no params yet.
     */
    private static void setSize(View v, int wPx, int hPx) {
        if (v == null) {
            return;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = wPx;
        lp.height = hPx;
        v.setLayoutParams(lp);
    }

    /**
     * A color of 0 removes the filter instead of applying a fully transparent one.
     */
    private static void tint(ImageView v, int color) {
        if (v == null) {
            return;
        }
        if (color == 0) {
            v.clearColorFilter();
        } else {
            v.setColorFilter(color);
        }
    }

    private static void setBitmap(ImageView view, Bitmap bmp) {
        if (view != null && bmp != null) {
            view.setImageBitmap(bmp);
        }
    }

    /**
     * Returns null for a missing view or for params without margins, and the setMargin helpers
     * then skip that view.
     */
    private static ViewGroup.MarginLayoutParams marginsOf(View v) {
        if (v == null) {
            return null;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return lp instanceof ViewGroup.MarginLayoutParams
            ? (ViewGroup.MarginLayoutParams) lp : null;
    }

    private static void setMarginTop(View v, int netPx) {
        ViewGroup.MarginLayoutParams m = marginsOf(v);
        if (m == null) {
            return;
        }
        m.topMargin = netPx;
        v.setLayoutParams(m);
    }

    private static void setMarginBottom(View v, int netPx) {
        ViewGroup.MarginLayoutParams m = marginsOf(v);
        if (m == null) {
            return;
        }
        m.bottomMargin = netPx;
        v.setLayoutParams(m);
    }

    /**
     * Start and left margins are set together so the offset holds whichever field the params
     * resolve.
     */
    private static void setMarginStart(View v, int netPx) {
        ViewGroup.MarginLayoutParams m = marginsOf(v);
        if (m == null) {
            return;
        }
        m.setMarginStart(netPx);
        m.leftMargin = netPx;
        v.setLayoutParams(m);
    }

    /**
     * Counts fully transparent rows from the top, then from the bottom without reaching the first
     * opaque row. The smaller count is returned, so an equal crop from both edges never cuts ink.
     * Example: 100 rows with 10 blank on top and 6 at the bottom give 6. No alpha, an all-blank
     * bitmap or a read failure gives 0.
     */
    private static int transparentBorderPx(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w <= 0 || h <= 0 || !bmp.hasAlpha()) {
            return 0;
        }
        try {
            int[] row = new int[w];

            int top = 0;
            while (top < h && isRowBlank(bmp, row, top)) {
                top++;
            }
            if (top >= h) {
                return 0;
            }

            int bottom = 0;
            // The bound stops the bottom scan before the opaque row found from the top.
            while (bottom < h - top - 1 && isRowBlank(bmp, row, h - 1 - bottom)) {
                bottom++;
            }
            return Math.min(top, bottom);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads row y into the reused buffer and tests each ARGB pixel's alpha, its top 8 bits; the
     * unsigned shift avoids sign extension.
     */
    private static boolean isRowBlank(Bitmap bmp, int[] buf, int y) {
        bmp.getPixels(buf, 0, buf.length, 0, y, buf.length, 1);
        for (int px : buf) {
            if ((px >>> 24) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Crops the same number of rows from the top and bottom of a text bitmap, keeping its width,
     * when inner lies strictly between 0 and 1. The cut comes from
     * WidgetHelper.roundScaledDifference applied to 1, inner and the transparent border. Any case
     * that yields no border, no cut, no remaining rows or an error returns src unchanged.
     */
    private static Bitmap scaleTextBox(Bitmap src, float inner) {
        if (src == null || inner >= 1f || inner <= 0f) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        if (w <= 0 || h <= 2) {
            return src;
        }
        int trim = transparentBorderPx(src);
        if (trim <= 0) {
            return src;
        }
        int cut = WidgetHelper.roundScaledDifference(1f, inner, trim);
        if (cut <= 0) {
            return src;
        }
        int newH = h - cut * 2;
        if (newH < 1) {
            return src;
        }
        try {
            Bitmap out = Bitmap.createBitmap(src, 0, cut, w, newH);

            // Copying the density keeps the crop drawn at the source's scale.
            out.setDensity(src.getDensity());
            return out;
        } catch (Exception e) {
            return src;
        }
    }
}
