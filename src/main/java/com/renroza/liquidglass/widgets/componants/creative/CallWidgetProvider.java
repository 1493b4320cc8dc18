/*
 * Shows one chosen contact's name over a call icon in a home-screen widget. Tapping the name opens
 * the dialer with the stored number, or the contact picker when no number is stored. Tapping
 * anywhere else opens the configure screen, with contact selection offered as its tap action.
 * onUpdate and onAppWidgetOptionsChanged both go through updateWidget, which reads the contact
 * from "widget_prefs" and the sizing thresholds and a per-provider licence flag from default
 * preferences, then builds and pushes one RemoteViews. refreshWidgets hands each placed instance
 * either to a background hint updater or to a plain hint layout, and onDeleted removes the contact
 * keys that updateWidget reads.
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
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityCall;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetHintUpdater6;
import unnamed.WidgetUtils;

public class CallWidgetProvider extends AppWidgetProvider {

    /**
     * Storage mode handed to the preference helpers in updateWidget and onDeleted; private mode
     * limits the files to this app.
     */
    public static final int PREFS_MODE = Context.MODE_PRIVATE;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs once per update batch, before any widget is drawn; the helper receives this
        // provider class together with the service class.
        ServiceHelper.startServiceIfNotStarted(context, CallWidgetProvider.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // The options bundle carries the widget's current size; updateWidget resizes views
            // only when it is non-null.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws with the new size bundle first, then asks the configure activity to schedule its
        // resize handling for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    // Re-renders the contact hint for every placed widget of this provider
    public static void refreshWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(mgr, context, CallWidgetProvider.class);
        // No placed widgets means nothing to redraw.
        if (ids == null) return;

        for (int id : ids) {
            AppWidgetManager wm = AppWidgetManager.getInstance(context);
            int x = WidgetConfigureActivity.getSavedX(id, context);
            int y = WidgetConfigureActivity.getSavedY(id, context);
            float bw = WidgetConfigureActivity.getSavedWidth(id, context);
            float bh = WidgetConfigureActivity.getSavedHeight(id, context);
            Context ctx = context.getApplicationContext();

            // The saved values count only with both coordinates at zero or above and a positive
            // width and height; only then are they handed to the background updater.
            if (x >= 0 && y >= 0 && !(bw <= 0) && !(bh <= 0)) {
                // One HandlerThread per widget, named with its id, so the posted work runs off the
                // caller's thread; the thread itself is passed to the updater along with the saved
                // bounds.
                HandlerThread ht = new HandlerThread(StringFormatter.concat("CallWidgetProviderHintBlur-", id));
                ht.start();
                new Handler(ht.getLooper()).post(new WidgetHintUpdater6(ctx, x, y, (int) bw, (int) bh, id, ht, 8));
            } else {
                // Fallback when nothing valid is saved: the widget container is hidden and only
                // the hint text shows, tappable into the same configure-and-select flow as the
                // main view.
                RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.call_widget_provider);
                rv.setViewVisibility(R.id.widget_container, View.GONE);
                rv.setViewVisibility(R.id.contact_hint_text, View.VISIBLE);
                rv.setOnClickPendingIntent(R.id.contact_hint_text, createTapIntent(id, ctx));
                WidgetCaptureUpdates.update(wm, id, rv);
            }
        }
    }

    public static void updateWidget(Context context,
                                    AppWidgetManager appWidgetManager,
                                    int appWidgetId,
                                    Bundle options) {

        SharedPreferences prefs = context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // Both contact values are keyed by prefix plus widget id, so each placed widget keeps its
        // own contact; "Tap to select" and null are passed as the fallbacks, and a null number
        // later selects the picker tap over the dialer.
        String contactName = WidgetUtils.getPrefString("contact_name_", appWidgetId, prefs, "Tap to select");
        String contactNumber = WidgetUtils.getPrefString("contact_phone_", appWidgetId, prefs, null);

        SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(context);
        // Either threshold can be overridden in default preferences; with the defaults, a widget
        // under 145 dp tall is sized from its width, capped at 200.
        int minHeightThreshold = sharedPreferences1.getInt("widget_min_height_threshold",
                145);
        int maxWidthForScaling = sharedPreferences1.getInt("widget_max_width_for_scaling",
                200);

        // The flag is keyed by this class's simple name and defaults to false, so a missing entry
        // shows the unlicensed layout, whose tap opens the recovery intent, and the method returns
        // before building the contact view.
        boolean isThisLicensed = sharedPreferences1.getBoolean("CallWidgetProvider", false);
        if (!isThisLicensed) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, rv);
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.call_widget_provider);

        // With no blur bitmap for this widget, the background image keeps whatever the layout
        // defines.
        Bitmap blurred = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        if (blurred != null) {
            // Apply blur/dark tint + transparency
            BlurConfig blurConfig = BlurConfig.load(context);
            int color = blurConfig.getDarkLightColor();
            android.graphics.Bitmap finalBitmap = blurred;

            if (color != android.graphics.Color.TRANSPARENT) {
                // Canvas needs a mutable bitmap, so the overlay is drawn on a mutable copy instead
                // of the loaded bitmap.
                finalBitmap = blurred.copy(blurred.getConfig(), true);
                android.graphics.Canvas canvas = new android.graphics.Canvas(finalBitmap);
                android.graphics.Paint paint = WidgetHelpers.createColorPaint(color);
                // SRC_ATOP paints the color only where the copy already has pixels and keeps the
                // copy's own alpha, so transparent areas stay transparent.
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
        // The returned color tints both the name bitmap and the call icon, so the two always
        // match.
        int finalColor = WidgetHelper.setVisibilityAndGetTintColor(context, views, R.id.widget_container, PREFS_MODE);
        views.setInt(R.id.name_textview, "setColorFilter", finalColor);
// Apply dynamic color filter to the call icon
        views.setInt(R.id.call_icon, "setColorFilter", finalColor);

        int size;
// Scale the icon and root view if options are available
        if (options != null) {
            int minWidth = WidgetSize.width(options);
            int minHeight = WidgetSize.height(options);
            // Short widgets are sized by width alone, capped; taller ones by their smaller side.
            // With the defaults, 250 x 110 dp gives min(250, 200) = 200, while 250 x 300 dp gives
            // min(250, 300) = 250.
            if (minHeight<minHeightThreshold){
                size = Math.min(minWidth, maxWidthForScaling);
            }else {
                size = Math.min(minWidth, minHeight);
            }

            // The root view becomes a size-by-size square in dp.
            views.setViewLayoutHeight(R.id.root_view, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.root_view, size, TypedValue.COMPLEX_UNIT_DIP);

            int maxCharacters = 13;
            // Names longer than 13 characters keep the first 13 plus two dots, so a 20-character
            // name shows as 15 characters.
            String finalContactName = contactName.length() > maxCharacters ? contactName.substring(0, maxCharacters) + ".." : contactName;
            float textSizeRatio=0.077f;

            // The font size argument scales with the square: at size 200 it is 0.077 * 200 = 15.4.
            Bitmap textBitmap = TextBitmapCreatorL.createTextBitmap(context, finalContactName,
                    textSizeRatio * size,
                    64,
                    Gravity.CENTER,
                    false,
                    0.01f);


            views.setImageViewBitmap(R.id.name_textview, textBitmap);

            // Offset the title from the top of the root view
            float titleMarginTop = size * 0.43f;
            // At size 200 the name sits 0.43 * 200 = 86 dp below the root's top.
            views.setViewLayoutMargin(R.id.name_textview, RemoteViews.MARGIN_TOP, titleMarginTop, TypedValue.COMPLEX_UNIT_DIP);


            // The icon is sized to the full square, matching the root view.
            views.setViewLayoutHeight(R.id.call_icon, size, TypedValue.COMPLEX_UNIT_DIP); // Same size
            views.setViewLayoutWidth(R.id.call_icon, size, TypedValue.COMPLEX_UNIT_DIP);

        } else {
            // Without options nothing is resized and no name bitmap is set, but the click handlers
            // below are still attached.
            WidgetHelpers.logDebugIndexed(appWidgetId, "Options is null for ID: ", "CallWidgetProvider");
        }

        if (contactNumber != null) {
            // An unescaped '#' in a URI starts the fragment and would drop out of the number, so
            // it is escaped as %23.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactNumber.replace("#", "%23")));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // ACTION_DIAL fills the number into the dialer without placing the call; using the
            // widget id as request code keeps a separate pending intent per widget.
            PendingIntent callPendingIntent = PendingIntent.getActivity(context, appWidgetId, callIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.name_textview, callPendingIntent);
        } else {
            Intent pickContactIntent = WidgetUtils.createWidgetIntent(appWidgetId, context,  ContactSelectionActivityCall.class, "appWidgetId");
            // The helper receives a pick-specific data prefix and an offset of 800000, and its
            // return value is used as the request code.
            views.setOnClickPendingIntent(R.id.name_textview, PendingIntent.getActivity(context, WidgetHelpers.setIntentDataAndFlags("callppick://widget/", appWidgetId, pickContactIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 800000), pickContactIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Set on every licensed render, whether or not a number is stored.
        views.setOnClickPendingIntent(R.id.root_view, createTapIntent(appWidgetId, context));
        // Both exits of this method end with an update call for this id: this one or the
        // unlicensed one.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    public static PendingIntent createTapIntent(int appWidgetId, Context context) {
        // The picker intent is not launched directly: it travels inside the configure intent as
        // the "single_tap_action" extra, labelled "Select Contact", with "reconfigure" set.
        Intent pickContactIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, ContactSelectionActivityCall.class, "appWidgetId");
        // Per-widget data makes the picker intent differ for each id, since Intent equality
        // compares data and ignores extras.
        pickContactIntent.setData(Uri.parse("callpselect://widget/" + appWidgetId));
        pickContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent configIntent = WidgetUtils.createWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", pickContactIntent);
        configIntent.putExtra("action_label", "Select Contact");
        // Unlike the dial and pick intents, this one is created mutable and goes through
        // WidgetTapIntents, with a glass-specific prefix and an offset of 700000.
        return WidgetTapIntents.getActivity(context, WidgetHelpers.setIntentDataAndFlags("callpglass://widget/", appWidgetId, configIntent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, appWidgetId, 700000), configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Clean up SharedPreferences
        SharedPreferences.Editor editor = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "widget_prefs", PREFS_MODE);
        // The helper returns an editor on "widget_prefs" for these ids; the contact keys are
        // removed here in the same prefix-plus-id form that updateWidget reads.
        for (int appWidgetId : appWidgetIds) {
            editor.remove(StringFormatter.concat("contact_name_", appWidgetId));
            editor.remove(StringFormatter.concat("contact_phone_", appWidgetId));
        }
        // apply writes asynchronously, and none of the removals take effect before this call.
        editor.apply();
    }
}
