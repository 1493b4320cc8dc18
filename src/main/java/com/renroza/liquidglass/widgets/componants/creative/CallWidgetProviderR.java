/*
 * Shows one chosen contact's name over a call icon in a home-screen widget whose height can follow
 * a responsive height bucket. updateWidget reads the contact, sizing thresholds and licence flag,
 * then sets the root height from the bucket or lets the root fill its parent. It shrinks the icon
 * and name text to the bucket when the bucket is smaller than the size derived from the widget's
 * options. When that shrink happens, the name bitmap also loses equal amounts of blank rows at top
 * and bottom. onUpdate and onAppWidgetOptionsChanged feed updateWidget, refreshWidgets hands each
 * placed instance to a background hint updater or a plain hint layout, and onDeleted removes the
 * stored contact keys.
 */
package com.renroza.liquidglass.widgets.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCallR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUtils;

public class CallWidgetProviderR extends AppWidgetProvider {

    /**
     * Storage mode handed to the preference helpers in updateWidget and onDeleted.
     */
    public static final int PREFS_MODE = Context.MODE_PRIVATE;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs once per update batch, before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, CallWidgetProviderR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // The options bundle carries the widget's current size; text and icon are scaled only
            // when it is non-null.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws with the new size first, then asks the configure activity to schedule its resize
        // handling.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }


    // Re-renders the contact hint for every placed widget of this provider
    public static void refreshWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, CallWidgetProviderR.class);
        if (ids == null) return;

        for (int id : ids) {
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float bw = WidgetConfigureActivity.getSavedWidth(id, context);
            float bh = WidgetConfigureActivity.getSavedHeight(id, context);
            Context ctx = context.getApplicationContext();

            // Needs both saved coordinates at zero or above and a positive width and height before
            // the background updater is used.
            if (x >= 0 && y >= 0 && !(bw <= 0) && !(bh <= 0)) {
                HandlerThread ht = new HandlerThread(StringFormatter.concat("CallWidgetProviderRHintBlur-", id));
                ht.start();
                // The updater runs on this widget's own thread, which is passed along with the
                // saved bounds.
                new Handler(ht.getLooper()).post(new WidgetHintUpdater6(ctx, x, y, (int) bw, (int) bh, id, ht, 9));
            } else {
                // Fallback when nothing valid is saved: the container is hidden and only the
                // tappable hint text shows.
                RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.call_widget_provider_r);
                rv.setViewVisibility(R.id.widget_container, View.GONE);
                rv.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.contact_hint_text, createTapIntent(id, ctx));
                WidgetCaptureUpdates.update(wm, id, rv);
            }
        }
    }


    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // The contact is keyed per widget id with "Tap to select" and null as fallbacks; a null
        // number later selects the picker tap instead of the dialer.
        String contactName = WidgetUtils.getPrefString("contact_name_", appWidgetId, prefs, "Tap to select");
        String contactNumber = WidgetUtils.getPrefString("contact_phone_", appWidgetId, prefs, null);


        SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(context);
        // With the default thresholds, a widget under 145 dp tall is sized from its width, capped
        // at 200.
        int minHeightThreshold = sharedPreferences1.getInt("widget_min_height_threshold",
                145);
        int maxWidthForScaling = sharedPreferences1.getInt("widget_max_width_for_scaling",
                200);

        // A missing flag counts as false, showing the unlicensed layout with its recovery tap and
        // returning early.
        boolean isThisLicensed = sharedPreferences1.getBoolean("CallWidgetProviderR", false);

        if (!isThisLicensed) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.call_widget_provider_r);

        // With no blur bitmap for this widget, the background keeps the layout's default.
        Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurred != null) {
            // Apply blur/dark tint + transparency
            BlurConfig blurConfig = BlurConfig.load(context);
            int color = blurConfig.getDarkLightColor();
            android.graphics.Bitmap finalBitmap = blurred;

            if (color != android.graphics.Color.TRANSPARENT) {
                // Canvas needs a mutable bitmap, so the color is drawn on a copy.
                finalBitmap = blurred.copy(blurred.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(finalBitmap);
                android.graphics.Paint paint = WidgetHelpers.createColorPaint(color);
                // SRC_ATOP paints only where the copy already has pixels, keeping its
                // transparency.
                paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_ATOP));
                canvas.drawPaint(paint);
            }

            views.setImageViewBitmap(R.id.background_image, finalBitmap);
            // Apply the configured tint as a color filter on the background
            int tint = blurConfig.getTintColor();
            if (tint != android.graphics.Color.TRANSPARENT) {
                views.setInt(R.id.background_image, "setColorFilter", tint);
            }
        }

        views.setViewVisibility(R.id.contact_hint_text, View.GONE); // Explicitly hide hint

        // One returned color tints both the name bitmap and the call icon.
        int finalColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.widget_container, PREFS_MODE);
        views.setInt(R.id.name_textview, "setColorFilter", finalColor);
// Apply dynamic color filter to the call icon
        views.setInt(R.id.call_icon, "setColorFilter", finalColor);

        float iconSize;
        // The bucket is looked up by widget id and this class's full name; zero or less means no
        // bucket applies.
        int bucketHeight = ResponsiveHeights.heightDp(context, appWidgetId, CallWidgetProviderR.class.getName());
        if (bucketHeight > 0) {
            // Match the container height to the selected bucket
            views.setViewLayoutHeight(R.id.root_view, bucketHeight, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // MATCH_PARENT is a layout constant rather than a size, so it goes with the pixel
            // unit, as RemoteViews requires for those constants.
            views.setViewLayoutHeight(R.id.root_view, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }
        // Scale the icon and text if options are available
        if (options != null) {
            // Read straight from the bundle in dp; a missing key yields 0.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int baseSize;
            // With the defaults, 250 x 110 dp gives min(250, 200) = 200, while 250 x 300 dp gives
            // 250.
            if (minHeight < minHeightThreshold) {
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                baseSize = Math.min(minWidth, minHeight);
            }

            iconSize = baseSize;
            // If a responsive height bucket exists, clamp to it (shrink only)
            if (bucketHeight > 0) {
                // The bucket can only shrink: baseSize 200 with a 120 dp bucket gives 120, while a
                // 240 dp bucket leaves 200.
                iconSize = Math.min(baseSize, bucketHeight);
            }

            // Final size over unclamped size, at most 1: 120 / 200 = 0.6 here; a zero baseSize, as
            // from a missing width key, gives 1, and trimming is skipped.
            float ratio = (baseSize > 0) ? Math.min(1f, iconSize / baseSize) : 1f;
            float textSizeRatio = 0.077f;
            int maxCharacters = 13;
            // Names over 13 characters keep the first 13 plus two dots.
            String finalContactName = contactName.length() > maxCharacters ? contactName.substring(0, maxCharacters) + ".." : contactName;
            // The font size argument follows the clamped size: 0.077 * 120 = 9.24.
            Bitmap textBitmap = TextBitmapCreatorL.createTextBitmap(context, finalContactName,
                    textSizeRatio * iconSize,
                    64,
                    Gravity.CENTER,
                    false,
                    0.01f);

            // Trim transparent rows above and below the text when the size was clamped
            if (textBitmap != null && ratio < 1f && ratio > 0f) {
                int w = textBitmap.getWidth(), h = textBitmap.getHeight();
                // Bitmaps with no width or only one or two rows are left untouched.
                if (w > 0 && h > 2) {
                    // compute top/bottom transparent rows
                    int topCut = 0, bottomCut = 0;
                    try {
                        // Without an alpha channel both cuts stay 0, so nothing is trimmed.
                        if (textBitmap.hasAlpha()) {
                            int[] row = new int[w];
                            // top
                            int y0 = 0;
                            // y0 stops at the first row with ink, which equals the count of blank
                            // rows above it; a fully blank bitmap leaves y0 equal to h.
                            for (; y0 < h; y0++) {
                                textBitmap.getPixels(row, 0, w, 0, y0, w, 1);
                                boolean empty = true;
                                for (int c = 0; c < w; c++) {
                                    // Shifting the ARGB pixel right by 24 leaves its alpha byte;
                                    // any non-zero alpha counts as ink.
                                    if ((row[c] >>> 24) != 0) {
                                        empty = false;
                                        break;
                                    }
                                }
                                if (!empty) break;
                            }
                            // bottom
                            int yb = 0;
                            // The bottom scan stops before row y0, so the two counts never
                            // overlap; for a fully blank bitmap the bound is -1, bottomCut stays 0
                            // and no trim follows.
                            for (; yb < h - y0 - 1; yb++) {
                                textBitmap.getPixels(row, 0, w, 0, h - 1 - yb, w, 1);
                                boolean empty = true;
                                for (int c = 0; c < w; c++) {
                                    if ((row[c] >>> 24) != 0) {
                                        empty = false;
                                        break;
                                    }
                                }
                                if (!empty) break;
                            }
                            topCut = y0;
                            bottomCut = yb;
                        }
                    } catch (Exception ignored) {
                    }
                    // A failed scan leaves both cuts at 0. Cutting the smaller count from both
                    // edges keeps the vertical centre: 10 blank rows above and 6 below give 6.
                    int trim = Math.min(topCut, bottomCut);
                    if (trim > 0) {
                        // scaleTrim turns the trim and the ratio into the rows actually cut from
                        // each edge; if it returned 3 on a 40-row bitmap, rows 3 to 36 would
                        // remain, 34 in all.
                        int trimmedTop = WidgetHelper.scaleTrim(1.0F, ratio, trim);
                        if (trimmedTop > 0) {
                            int finalH = h - 2 * trimmedTop;
                            // A crop that would leave no rows is skipped.
                            if (finalH >= 1) {
                                try {
                                    Bitmap cropped = Bitmap.createBitmap(textBitmap, 0, trimmedTop, w, finalH);
                                    // The cropped bitmap keeps the source density so it is scaled
                                    // the same way on display; a failed crop leaves the uncropped
                                    // bitmap in place.
                                    cropped.setDensity(textBitmap.getDensity());
                                    textBitmap = cropped;
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }
            views.setImageViewBitmap(R.id.name_textview, textBitmap);

            // Offset the title from the top of the root view
            float titleMarginTop = iconSize * 0.43f;
            // The margin follows the clamped size: 0.43 * 120 = 51.6 dp.
            views.setViewLayoutMargin(R.id.name_textview, RemoteViews.MARGIN_TOP, titleMarginTop, TypedValue.COMPLEX_UNIT_DIP);


            // The icon is an iconSize-dp square; only the root's height is set in this method,
            // never its width.
            views.setViewLayoutHeight(R.id.call_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP); // Same size
            views.setViewLayoutWidth(R.id.call_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

        } else {
            // Without options the root height above still applies, but the name bitmap, margin and
            // icon size are not set.
            WidgetHelpers.logDebugIndexed(appWidgetId, "Options is null for ID: ", "CallWidgetProviderR");
        }

        if (contactNumber != null) {
            // An unescaped '#' would start the URI fragment and drop out of the number.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactNumber.replace("#", "%23")));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The widget id as request code keeps one dial intent per widget.
            PendingIntent callPendingIntent = PendingIntent.getActivity(context, appWidgetId, callIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.name_textview, callPendingIntent);
        } else {
            Intent pickContactIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,  ContactSelectionActivityCallR.class, "appWidgetId");
            // The helper gets a pick-specific prefix and an offset of 800000, and its return value
            // is the request code.
            views.setOnClickPendingIntent(R.id.name_textview, PendingIntent.getActivity(context, WidgetHelpers.setIntentDataAndFlags("callrpick://widget/", appWidgetId, pickContactIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 800000), pickContactIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Attached on every licensed render, whether or not a number is stored.
        views.setOnClickPendingIntent(R.id.root_view, createTapIntent(appWidgetId, context));
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        Intent pickContactIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, ContactSelectionActivityCallR.class, "appWidgetId");
        // Per-widget data keeps each picker intent distinct, since Intent equality ignores extras;
        // the intent travels as the configure intent's "single_tap_action".
        pickContactIntent.setData(Uri.parse("callrselect://widget/" + appWidgetId));
        pickContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", pickContactIntent);
        configIntent.putExtra("action_label", "Select Contact");
        // Created mutable through WidgetTapIntents, unlike the dial and pick intents.
        return WidgetTapIntents.getActivity(context, WidgetHelpers.setIntentDataAndFlags("callrglass://widget/", appWidgetId, configIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 700000), configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Clean up SharedPreferences
        SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "widget_prefs", PREFS_MODE);
        // Removes the same prefix-plus-id keys that updateWidget reads, on the editor the helper
        // returns.
        for (int appWidgetId : appWidgetIds) {
            editor.remove(StringFormatter.concat("contact_name_", appWidgetId));
            editor.remove(StringFormatter.concat("contact_phone_", appWidgetId));
        }
        // The removals take effect only when this asynchronous apply runs.
        editor.apply();
    }
}
