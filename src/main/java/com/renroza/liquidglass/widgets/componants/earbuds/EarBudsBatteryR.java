/*
 * Renders an earbuds-battery home-screen widget. queryEarbudsBattery inspects bonded Bluetooth
 * devices and returns an IndexedLabel whose index is a 0–100 level or -1, and whose label is a
 * device name or status text. onUpdate and onAppWidgetOptionsChanged query once per widget id and
 * pass the result, with the launcher's size options, to updateWidget. updateWidget picks the
 * licensed or unlicensed layout, applies blur and tint settings, and sets a permission-dependent
 * tap intent routed through WidgetConfigureActivity. It then scales icons and text bitmaps,
 * pushing the views only when options exist. buildHintViews and scheduleHintBlur produce a hint
 * state on the same layout with the battery views hidden.
 */
package com.renroza.liquidglass.widgets.componants.earbuds;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorB;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHintTask3;
import unnamed.WidgetHelpers;
import unnamed.PermissionChecker;
import unnamed.WidgetUtils;
import unnamed.IndexedLabel;

public class EarBudsBatteryR extends AppWidgetProvider {
    public static final int DEFAULT_LEVEL = 0;


    /**
     * Runs on launcher resize: asks WidgetConfigureActivity to schedule its resize handling, then
     * re-queries the battery and re-renders with the new options bundle so sizes follow the new
     * bounds.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, manager, widgetId, bundle);
        WidgetConfigureActivity.scheduleResize(widgetId, context);
        IndexedLabel result = queryEarbudsBattery(context);
        updateWidget(context, manager, widgetId, result,bundle);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        // Makes sure ThemeCheckerService is running before rendering. The battery query repeats
        // inside the loop, so each id is rendered from a fresh query using its own size options.
        ServiceHelper.startServiceIfNotStarted(context, EarBudsBatteryR.class, ThemeCheckerService.class);
            for (int widgetId : widgetIds) {
                Bundle appWidgetOptions = manager.getAppWidgetOptions(widgetId);
                IndexedLabel result = queryEarbudsBattery(context);
                updateWidget(context, manager, widgetId, result, appWidgetOptions);
            }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-widget stored state is released through WidgetCleanup after the framework's own
        // handling.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId, IndexedLabel result, Bundle options) {
        // An index of -1 means no level is known (no permission, Bluetooth off, no connected
        // earbuds, or an unreadable level); it is shown as "00%" further down.
        int averageLevel = result.index;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // These two preference values steer the base-size choice in the sizing block: 145 is the
        // height below which width decides, and 200 caps that width.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The "EarBudsBatteryR" flag defaults to false, so the unlicensed layout is used until it
        // is set; its unlicensedLayout view then opens LicenseGate's recovery intent on tap.
        if (!prefs.getBoolean("EarBudsBatteryR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        }else {
            views = new RemoteViews(context.getPackageName(), R.layout.ear_buds_battery_r);

        // ── Blur background ──────────────────────────────────────────
        Bitmap bgBitmap = WallpaperBlurHelper.loadBlurBitmap(context, widgetId);
        // A null blur bitmap leaves the layout's own background in place and skips both the blend
        // and the tint.
        if (bgBitmap != null) {
            // dark/light overlay blend
            com.renroza.liquidglass.widgets.helper.BlurConfig bgConfig =
                    com.renroza.liquidglass.widgets.helper.BlurConfig.load(context);
            int blendColor = bgConfig.getDarkLightColor();
            // A blend color of 0 means no overlay. Otherwise the bitmap is copied as mutable,
            // because a Canvas cannot draw into an immutable bitmap, and SRC_ATOP paints only
            // where the bitmap already has alpha, so transparent corners stay transparent.
            if (blendColor != 0) {
                android.graphics.Bitmap mutable = bgBitmap.copy(bgBitmap.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(mutable);
                android.graphics.Paint p = WidgetHelpers.l(blendColor);
                p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(p);
                bgBitmap = mutable;
            }
            views.setImageViewBitmap(R.id.background_image, bgBitmap);
            // Optional tint over the blurred background
            int tint = bgConfig.getTintColor();
            // Applied as a color filter on the ImageView through RemoteViews; 0 leaves the image
            // unfiltered.
            if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
        }
        // ── Hide the hint, show the battery views ──────────────────
        views.setViewVisibility(R.id.ear_buds_hint_text, android.view.View.GONE);

        views.setViewVisibility(R.id.ear_buds, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.ear_buds2, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.nameofbuds, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.percentageofbuds, android.view.View.VISIBLE);

        // ── Contrast tint on the outlined earbud icons ─────────────
        BlurConfig contrastCfg = BlurConfig.load(context);
        int contrastColor = contrastCfg.getIconTintColor();
        // The same icon tint color is used for ear_buds and both text ImageViews, so a single
        // setting drives their contrast.
        views.setInt(R.id.ear_buds, "setColorFilter", contrastColor);
        // ear_buds2 gets a darker variant of the icon tint (RGB scaled
        // by 0.4) once the tint alpha exceeds 60.
        int dimColor2 = contrastColor;
        int iconAlphaForOuter = contrastCfg.iconTintAlpha;
        // The darkening depends on iconTintAlpha, a setting separate from the color's own alpha
        // byte. For example, a red channel of 200 becomes round(200 × 0.4) = 80, and green is
        // scaled the same way.
        if (contrastColor != 0 && iconAlphaForOuter > 60) {
            int a = android.graphics.Color.alpha(contrastColor);
            int r = java.lang.Math.round(android.graphics.Color.red(contrastColor)   * 0.4f);
            int g = java.lang.Math.round(android.graphics.Color.green(contrastColor) * 0.4f);
            dimColor2 = WidgetUtils.e(android.graphics.Color.blue(contrastColor), 0.4f, a, r, g);
        }
        views.setInt(R.id.ear_buds2, "setColorFilter", dimColor2);
        // Also tint the text ImageViews (name of buds + percentage number).
        views.setInt(R.id.nameofbuds,  "setColorFilter", contrastColor);
        views.setInt(R.id.percentageofbuds, "setColorFilter", contrastColor);

        }

        /* ── Permission-aware tap behaviour ─────────────────────────────────
         * Opens the Bluetooth settings when BLUETOOTH_CONNECT is granted,
         * otherwise the app's permission prompt.
         */
        Intent clickIntent;
        String tapLabel;
        // BLUETOOTH_CONNECT decides both the tap target and its label; buildHintViews repeats the
        // same choice so both states tap alike.
        if (PermissionChecker.e(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            clickIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            tapLabel = "Bluetooth Settings";
        } else {
            clickIntent = MainActivity.createPermissionIntent(context,
                    EarBudsBatteryR.class.getName(), "BLUETOOTH");
            tapLabel = "Grant Permission";
        }
        // The tap does not launch the settings or permission screen directly:
        // createTapPendingIntent wraps it in a WidgetConfigureActivity intent that carries it as
        // an extra.
        views.setOnClickPendingIntent(R.id.main_ear_bat,
                createTapPendingIntent(context, widgetId, clickIntent, tapLabel));

        /* ── Adaptive layout — proportional sizing ────────
         * Icons, margins and text sizes scale off the base size derived
         * from the launcher's min width/height. The views are only pushed
         * once these size options are known.
         */
        if (options != null) {
            int minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets size from width, others from the smaller side. Example: minW 250, minH
            // 110 with threshold 145 gives min(250, 200) = 200; minW 180, minH 180 gives 180.
            int base = (minH < minHeightThreshold)
                    ? Math.min(minW, maxWidthForScaling)
                    : Math.min(minW, minH);

            /* A responsive height, when set, caps the base size. */
            int targetH = ResponsiveHeights.heightDp(context, widgetId,
                    EarBudsBatteryR.class.getName());
            // Example: base 200 and a responsive height of 120 give targetHFloat 120; with no
            // responsive height (0 or less) it stays 200.
            float targetHFloat = (targetH > 0) ? Math.min(base, targetH)
                    : (float) base;

            // sf is the shrink ratio, 120 / 200 = 0.6 in the example above. A base of 0 yields 1.0
            // instead of dividing by zero, and 1.0 later turns trimming off.
            float sf = (base > 0) ? Math.min(1.0f, targetHFloat / base) : 1.0f;
            if (targetH > 0) {
                // A responsive height fixes the root's height in dp; otherwise -1 in px sets the
                // raw layout-param value for match-parent.
                views.setViewLayoutHeight(R.id.main_ear_bat, targetH,
                        TypedValue.COMPLEX_UNIT_DIP);
            } else {
                /* MATCH_PARENT */
                views.setViewLayoutHeight(R.id.main_ear_bat, -1.0f,
                        TypedValue.COMPLEX_UNIT_PX);
            }

            /* Earbud icons: square, sized to the capped base. */
            views.setViewLayoutHeight(R.id.ear_buds,
                    targetHFloat, TypedValue.COMPLEX_UNIT_DIP);
            // Width equals height, keeping both icon layers square and the same size so ear_buds2
            // sits exactly under or over ear_buds.
            views.setViewLayoutWidth(R.id.ear_buds,
                    targetHFloat, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ear_buds2,
                    targetHFloat, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ear_buds2,
                    targetHFloat, TypedValue.COMPLEX_UNIT_DIP);

            // All spacing scales with the capped size. At targetHFloat 120: start margin 12 dp,
            // top 9.6 dp, percentage bottom 1.2 dp, and end margin and name size 7.2 dp.
            views.setViewLayoutMargin(R.id.nameofbuds,
                    RemoteViews.MARGIN_START, 0.1f * targetHFloat,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.nameofbuds,
                    RemoteViews.MARGIN_TOP, 0.08f * targetHFloat,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.percentageofbuds,
                    RemoteViews.MARGIN_BOTTOM, 0.01f * targetHFloat,
                    TypedValue.COMPLEX_UNIT_DIP);
            // Also used as the name's text size
            float nameDp = targetHFloat * 0.06f;
            views.setViewLayoutMargin(R.id.percentageofbuds,
                    RemoteViews.MARGIN_END, nameDp,
                    TypedValue.COMPLEX_UNIT_DIP);
            // A level of -1 renders as "00%" rather than a negative number; valid levels go
            // through StringFormatter with a "%" suffix.
            String percText = (averageLevel == -1)
                    ? "00%"
                    : StringFormatter.o(averageLevel, "%");
            // The percentage is drawn as a bitmap at 0.16 of the capped size, for example 19.2 at
            // 120, and shown in an ImageView so its tint is applied as a color filter.
            Bitmap percBmp = TextBitmapCreator.createTextBitmap(context,
                    percText, 0.16f * targetHFloat,
                    64, 17, false);
            // Trimming only takes effect when sf is strictly between 0 and 1, which happens only
            // when a responsive height is smaller than the base.
            percBmp = trimTransparentEdges(percBmp, sf);
            views.setImageViewBitmap(R.id.percentageofbuds, percBmp);

            // The label is either the device name or a status text such as "Bluetooth Off", drawn
            // at nameDp by the second bitmap creator.
            Bitmap nameBmp = TextBitmapCreatorB.createTextBitmap(context,
                    result.label, nameDp,
                    67, 18, false);
            nameBmp = trimTransparentEdges(nameBmp, sf);
            views.setImageViewBitmap(R.id.nameofbuds, nameBmp);
            // The only push in this method; it sits inside the options check, so a null options
            // bundle builds the views but never applies them.
            WidgetCaptureUpdates.update(manager, widgetId, views);
        }
    }

    /**
     * Builds the hint state: the battery views are hidden, the hint text is
     * shown and a tap opens the Bluetooth settings or the permission prompt.
     */
    public static RemoteViews buildHintViews(int widgetId, Context context) {
        // Uses the battery layout itself, so updateWidget can return to the battery state by
        // flipping the same visibilities back.
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.ear_buds_battery_r);

        // Hide the battery views, show the hint.
        views.setViewVisibility(R.id.ear_buds,            android.view.View.GONE);
        views.setViewVisibility(R.id.ear_buds2,           android.view.View.GONE);
        views.setViewVisibility(R.id.nameofbuds,          android.view.View.GONE);
        views.setViewVisibility(R.id.percentageofbuds,    android.view.View.GONE);
        views.setViewVisibility(R.id.ear_buds_hint_text,  android.view.View.VISIBLE);

        // Checked once here and reused for both the intent and the label, so the two cannot
        // disagree.
        boolean granted = PermissionChecker.e(context, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;
        Intent tapIntent = granted
                ? new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                : MainActivity.createPermissionIntent(context,
                        EarBudsBatteryR.class.getName(), "BLUETOOTH");
        String tapLabel = granted ? "Bluetooth Settings" : "Grant Permission";
        views.setOnClickPendingIntent(R.id.main_ear_bat,
                createTapPendingIntent(context, widgetId, tapIntent, tapLabel));
        return views;
    }

    /**
     * Builds the tap PendingIntent: it opens {@link WidgetConfigureActivity}
     * in reconfigure mode, carrying the action to run and its label.
     */
    public static PendingIntent createTapPendingIntent(Context context,
                                                         int widgetId,
                                                         Intent tapAction,
                                                         String tapLabel) {
        Intent stub = WidgetUtils.j(widgetId,
                context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        // The reconfigure flag, the stored action and its label are what WidgetConfigureActivity
        // receives. The actual Bluetooth settings or permission intent travels as the
        // "single_tap_action" extra.
        stub.putExtra("reconfigure", true);
        stub.putExtra("single_tap_action", tapAction);
        stub.putExtra("action_label", tapLabel);
        // NEW_TASK is needed to start an activity from a widget tap outside any task; CLEAR_TOP
        // brings back an existing instance instead of stacking another.
        stub.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        /* The widget id is the request code, so each widget gets its own intent. */
        return WidgetTapIntents.getActivity(context, widgetId, stub,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Crops fully-transparent rows symmetrically from the top and bottom of
     * a text bitmap. The crop depth is derived from the smaller of the two
     * transparent margins and the scale factor; nothing happens when the
     * factor is not within (0, 1).
     */
    public static Bitmap trimTransparentEdges(Bitmap src, float scaleFactor) {
        // A null source comes back as null, so callers can pass creator output straight through.
        if (src == null) return src;
        // A factor of 1 or more means the size was not capped, and 0 or less is outside the range.
        // Either way, the very same instance is returned.
        if (scaleFactor >= 1.0f || scaleFactor <= 0.0f) return src;

        int width  = src.getWidth();
        int height = src.getHeight();
        // With 2 or fewer rows there is nothing to crop symmetrically while keeping at least one
        // row.
        if (width <= 0 || height <= 2) return src;

        /* Count fully transparent rows (alpha channel only) at the top and
         * at the bottom; the smaller count is the symmetric margin. */
        int margin = 0;
        try {
            int w2 = src.getWidth();
            int h2 = src.getHeight();
            // Bitmaps without an alpha channel have no transparent rows, so margin stays 0 and the
            // source is returned.
            if (w2 > 0 && h2 > 0 && src.hasAlpha()) {
                int[] rowPixels = new int[w2];
                int top = 0;
                // Scans downward until a row has any pixel with non-zero alpha; top ends as the
                // count of leading transparent rows.
                for (; top < h2; top++) {
                    src.getPixels(rowPixels, 0, w2, 0, top, w2, 1);
                    boolean rowEmpty = true;
                    for (int x = 0; x < w2; x++) {
                        if ((rowPixels[x] >>> 24) != 0) { rowEmpty = false; break; }
                    }
                    if (!rowEmpty) break;
                }
                // top equal to h2 means every row is transparent; margin stays 0 and nothing is
                // cropped.
                if (top < h2) {
                    int bottom = 0;
                    // The bound h2 - top - 1 stops the upward scan before the first visible row
                    // found from the top, so no row is counted on both sides.
                    for (; bottom < (h2 - top - 1); bottom++) {
                        src.getPixels(rowPixels, 0, w2, 0, h2 - 1 - bottom, w2, 1);
                        boolean rowEmpty = true;
                        for (int x = 0; x < w2; x++) {
                            if ((rowPixels[x] >>> 24) != 0) { rowEmpty = false; break; }
                        }
                        if (!rowEmpty) break;
                    }
                    // Example: height 40, 6 transparent rows on top and 4 at the bottom give
                    // margin 4; cropping the same amount from each edge keeps the glyphs
                    // vertically centred.
                    margin = Math.min(top, bottom);
                }
            }
        } catch (Exception e) {
            // Pixels could not be read: leave the bitmap uncropped
            margin = 0;
        }

        if (margin > 0) {
            // WidgetHelper.b gets 1.0, the scale factor and the margin; its result is the number
            // of rows removed from each edge.
            int crop = WidgetHelper.b(1.0f, scaleFactor, margin);
            if (crop > 0) {
                // Example: height 40 and crop 2 leave 36 rows; a result below 1 keeps the source
                // uncropped.
                int croppedHeight = height - crop * 2;
                if (croppedHeight >= 1) {
                    try {
                        Bitmap cropped = Bitmap.createBitmap(src,
                                0, crop, width, croppedHeight);
                        // Copying the density keeps the cropped bitmap drawn at the same scale as
                        // the source.
                        cropped.setDensity(src.getDensity());
                        return cropped;
                    } catch (Exception e) {
                        // If creating the sub-bitmap throws, the error is logged and the uncropped
                        // source is used, so the widget still shows text.
                        WidgetHelper.w(e, "scaleTextBox failed: ", "EarBudsBatteryRWidget");
                        return src;
                    }
                }
            }
        }
        return src;
    }

    /* Re-renders every instance: with a stored size the blurred hint is
     * rendered on a background thread, otherwise the plain hint views
     * are pushed directly.
     */
    public static void scheduleHintBlur(Context context) {
        android.appwidget.AppWidgetManager mgr =
                android.appwidget.AppWidgetManager.getInstance(context);
        // A null id array ends the method without touching any widget.
        int[] ids = WidgetUtils.D(mgr, context,
                EarBudsBatteryR.class);
        if (ids == null) return;
        for (int widgetId : ids) {
            // Sizes are read back from what WidgetConfigureActivity stored. A negative pixel size
            // or a non-positive dp size counts as "not stored".
            int minWPx = WidgetConfigureActivity.getSavedX(widgetId, context);
            int minHPx = WidgetConfigureActivity.getSavedY(widgetId, context);
            float minWdp = WidgetConfigureActivity.getSavedWidth(widgetId, context);
            float minHdp = WidgetConfigureActivity.getSavedHeight(widgetId, context);
            // The application context is what gets handed to the background task and to the direct
            // update, rather than the caller's context.
            final Context appContext = context.getApplicationContext();
            if (minWPx < 0 || minHPx < 0 || minWdp <= 0 || minHdp <= 0) {
                /* No stored size yet — render the hint state directly. */
                AppWidgetManager.getInstance(appContext).updateAppWidget(widgetId, buildHintViews(widgetId, appContext));
                // Moves on to the next id without starting a thread for this one.
                continue;
            }
            final int wpx = minWPx, hpx = minHPx;
            // The dp sizes are truncated for the task; for example 120.7 becomes 120.
            final int w = (int) minWdp;
            final int h = (int) minHdp;
            // Each widget gets its own HandlerThread, named with its id. The thread itself is
            // handed to WidgetHintTask3 together with the sizes, the id and 25.
            HandlerThread ht = new HandlerThread(
                    StringFormatter.q("EarBudsBatteryRHintBlur-", widgetId));
            ht.start();
            Handler h2 = new Handler(ht.getLooper());
            h2.post(new WidgetHintTask3(appContext, wpx, hpx,
                    w, h, widgetId, ht, 25));
        }
    }

    /**
     * Checks run in order: permission, adapter state, bonded devices, connection and battery. The
     * first that settles returns, and every path yields either a level of 0–100 or -1.
     */
    public static IndexedLabel queryEarbudsBattery(Context context) {
        // Check permissions first
        if (PermissionChecker.e(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d("EarBudsBatteryRWidget", "⚠️ Missing Bluetooth permissions");
            return new IndexedLabel(-1, "Tap to enable");
        }
        
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth; a disabled one gets the same
        // "Bluetooth Off" result.
        if (adapter == null || !adapter.isEnabled()) {
            Log.d("EarBudsBatteryRWidget", "⚠️ Bluetooth not available or disabled");
            return new IndexedLabel(-1, "Bluetooth Off");
        }


        // Get bonded (paired) devices — these are what we can query battery from
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        // Only bonded devices are examined later, so an empty set ends the query with "No
        // Earbuds".
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            Log.d("EarBudsBatteryRWidget", "⚠️ No paired devices found");
            return new IndexedLabel(-1, "No Earbuds");
        }

        // Get currently connected audio devices as a fallback check
        Set<String> connectedAudioAddresses = new HashSet<>();
        
        int[] profiles = {BluetoothProfile.A2DP};
        // Addresses with an A2DP connection come from BluetoothProfileCache and are added
        // unfiltered; only the audio-output pass below checks isEarbudsDevice.
        connectedAudioAddresses.addAll(com.renroza.liquidglass.widgets.helper.BluetoothProfileCache.connected(context, adapter, EarBudsBatteryR.class, profiles));        // Check audio devices for earbuds/headsets
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : outputDevices) {
                // Only Bluetooth A2DP and SCO outputs are considered. Their address is read by
                // reflection and matched against the bonded set.
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || 
                    device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    try {
                        Method getAddressMethod = device.getClass().getMethod("getAddress");
                        String address = (String) getAddressMethod.invoke(device);
                        if (address != null) {
                            // Check if this address matches any of our paired earbuds
                            for (BluetoothDevice pairedDevice : pairedDevices) {
                                if (PermissionChecker.e(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                                        && pairedDevice.getAddress().equals(address)) {
                                    // An address is added only when it belongs to a bonded device
                                    // that passes the earbuds check; the break stops at the first
                                    // matching device.
                                    if (isEarbudsDevice(pairedDevice, context)) {
                                        connectedAudioAddresses.add(address);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("EarBudsBatteryRWidget", "⚠️ Cannot get audio device address", e);
                    }
                }
            }
        }

        // Find earbuds device (only paired devices)
        for (BluetoothDevice device : pairedDevices) {
            if (PermissionChecker.e(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            if (!isEarbudsDevice(device, context)) continue;

            try {
                String deviceName = device.getName();
                String deviceAddress = device.getAddress();
                
                // Check if device is connected using multiple methods
                boolean isConnected = false;
                
                // Method 1: Try hidden isConnected() method
                try {
                    // The address set is consulted only when the reflective call throws; a
                    // successful call returning false leaves isConnected false.
                    Method isConnectedMethod = device.getClass().getMethod("isConnected");
                    isConnected = (Boolean) isConnectedMethod.invoke(device);
                } catch (Exception e) {
                    // Fallback: check if it's in our connected audio addresses
                    isConnected = connectedAudioAddresses.contains(deviceAddress);
                }
                
                if (isConnected) {
                    // Try to get battery level using hidden API - PRIMARY METHOD
                    Integer battery = null;
                    try {
                        Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");
                        // The reflective result is unboxed only in the range check below, so a
                        // null result just falls through to the alternatives.
                        battery = (Integer) getBatteryLevelMethod.invoke(device);
                    } catch (Exception e) {
                        Log.d("EarBudsBatteryRWidget", "⚠️ getBatteryLevel failed, trying alternatives");
                    }
                    
                    // If battery level is invalid (negative), try alternative approaches
                    if (battery == null || battery < 0) {
                        // Try alternative method names used by different manufacturers
                        try {
                            String[] alternativeMethods = {"getBatteryLevel", "getBattery", "getBatteryInfo", "getHeadsetBattery", "getAccessoryBattery"};
                            // The first name that returns an Integer is taken even if negative;
                            // for example, a getBattery result of -1 stays -1 and fails the range
                            // check.
                            for (String methodName : alternativeMethods) {
                                try {
                                    Method method = device.getClass().getMethod(methodName);
                                    Object result = method.invoke(device);
                                    if (result instanceof Integer) {
                                        battery = (Integer) result;
                                        break;
                                    }
                                } catch (NoSuchMethodException e) {
                                    // Try next method
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EarBudsBatteryRWidget", "⚠️ Error trying alternative battery methods", e);
                        }
                    }
                    
                    // Stop at first connected earbuds device
                    if (battery != null && battery >= 0 && battery <= 100) {
                        return new IndexedLabel(battery, deviceName != null ? deviceName : "Unknown Earbuds");
                    }
                    return new IndexedLabel(-1, deviceName != null ? deviceName : "Connected Earbuds");
                }
            } catch (Exception e) {
                Log.e("EarBudsBatteryRWidget", "⚠️ Error processing device", e);
                continue;
            }
        }
        
        // No connected earbuds: if we have paired earbuds, show "Not Connected"
        for (BluetoothDevice device : pairedDevices) {
            // Reached only when no earbud device was connected, so any bonded earbud device here
            // means "Not Connected".
            if (isEarbudsDevice(device, context)) {
                Log.d("EarBudsBatteryRWidget", "⚠️ No connected earbuds found");
                return new IndexedLabel(-1, "Not Connected");
            }
        }
        
        Log.d("EarBudsBatteryRWidget", "⚠️ No earbuds found in paired devices");
        // No bonded device passed the earbuds check.
        return new IndexedLabel(-1, "No Earbuds");
    }
    
    /**
     * Check if a Bluetooth device is likely to be earbuds/headphones
     * @param device The Bluetooth device to check
     * @param context Context for permission checking
     * @return true if the device appears to be earbuds/headphones
     */
    public static boolean isEarbudsDevice(BluetoothDevice device, Context context) {
        // Without the permission, getName and the class lookup cannot be used, so the device is
        // reported as not earbuds.
        if (PermissionChecker.e(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        try {
            String deviceName = device.getName();
            if (deviceName != null) {
                // Lowercasing makes the keyword match case-insensitive. Matching is by substring,
                // so broad words such as "audio", "sound" or "music" accept any name that contains
                // them; for example "Sony WH-1000XM4" matches "sony".
                deviceName = deviceName.toLowerCase();
                // Check for common earbuds/headphones names
                String[] earbudsKeywords = {
                    "airpods", "earbuds", "headphones", "headset", "buds", "pods",
                    "galaxy buds", "pixel buds", "jabra", "sony", "bose", "beats",
                    "sennheiser", "audio", "sound", "music", "jbl", "skullcandy",
                    "anker", "soundcore", "oneplus buds", "realme buds", "mi earbuds",
                    "redmi earbuds", "nothing ear", "oppo enco", "vivo tws",
                    "boat", "noise", "ptron", "boult", "wings", "lifestyle",
                    "gaming headset"
                };
                
                for (String keyword : earbudsKeywords) {
                    if (deviceName.contains(keyword)) {
                        return true;
                    }
                }
            }
            
            // A null Bluetooth class makes the next call throw, and the outer catch then returns
            // false without reaching the UUID check.
            android.bluetooth.BluetoothClass bluetoothClass = device.getBluetoothClass();
            int deviceClass = bluetoothClass.getDeviceClass();
            
            // Check for audio device classes
            if (deviceClass == android.bluetooth.BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
                deviceClass == android.bluetooth.BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                deviceClass == android.bluetooth.BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE ||
                deviceClass == android.bluetooth.BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER ||
                deviceClass == android.bluetooth.BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
                deviceClass == android.bluetooth.BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO ||
                deviceClass == android.bluetooth.BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO) {
                return true;
            }
            
            // Additional check using UUIDs if available
            try {
                java.lang.reflect.Method getUuidsMethod = device.getClass().getMethod("getUuids");
                android.os.ParcelUuid[] uuids = (android.os.ParcelUuid[]) getUuidsMethod.invoke(device);
                if (uuids != null) {
                    for (android.os.ParcelUuid uuid : uuids) {
                        // Uppercasing makes the substring match independent of how the UUID string
                        // is cased.
                        String uuidString = uuid.toString().toUpperCase();
                        // Check for A2DP and Headset UUIDs
                        if (uuidString.contains("0000110D") || // A2DP
                            uuidString.contains("0000110B")) { // Headset
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // UUID check failed
                Log.d("EarBudsBatteryRWidget", "Could not check UUIDs for device: " + deviceName);
            }
            
        } catch (Exception e) {
            Log.e("EarBudsBatteryRWidget", "Error checking if device is earbuds", e);
        }

        // Reached when the name, the class and the UUIDs all fail to match, or when a lookup
        // throws.
        return false;
    }

}
