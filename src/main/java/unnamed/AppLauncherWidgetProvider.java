/*
 * Draws app-launcher widgets. Each update reads per-widget app, icon and icon-type settings and
 * renders an emoji or a tinted drawable into a bitmap sized from the widget's reported dimensions.
 * It then sets a tap action that launches the chosen package or opens the custom app configuration
 * screen. onUpdate and onAppWidgetOptionsChanged both go through updateWidget, which hands the
 * finished views to WidgetCaptureUpdates.update. When the license flag is false, an unlicensed
 * layout with a recovery tap action is shown instead. onDeleted clears per-widget keys from the
 * same preferences file that updateWidget reads.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

public final class AppLauncherWidgetProvider extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs once per update batch, ahead of the per-widget loop.
        ServiceHelper.startServiceIfNotStarted(context, AppLauncherWidgetProvider.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Each widget's current options bundle supplies its size, so a plain update scales the
            // same way as a resize does.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // This private file holds the per-widget settings and the two sizing thresholds read
        // below; onDeleted edits the file with the same name.
        SharedPreferences prefs = context.getSharedPreferences("AppLauncherWidgetR", Context.MODE_PRIVATE);
        // An empty app string later selects the custom configuration screen as the tap target; a
        // missing icon falls back to the default emoji string with type emoji.
        String app = WidgetUtils.getPrefString("appwidgetR_app_", appWidgetId, prefs, "");
        String iconData = WidgetUtils.getPrefString("appwidgetR_icon_", appWidgetId, prefs, "\ud83d\ude00");
        String iconType = WidgetUtils.getPrefString("appwidgetR_type_", appWidgetId, prefs, "emoji");
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag lives in default preferences, keyed by this class's simple name; when
        // it is absent it reads as false, so the unlicensed layout is shown.
        boolean isValid = mPrefs.getBoolean(AppLauncherWidgetProvider.class.getSimpleName(), false);
        if(isValid) {
            RemoteViews appLauncherWidgetView = new RemoteViews(context.getPackageName(), R.layout.app_launcher_widget_provider);
            // Without an options bundle the bitmap is rendered at this fallback and the layout
            // sizes stay as inflated.
            float iconSize = 128f; // Default icon size
            boolean showImproveBg = mPrefs.getBoolean("improve_visibility", false);
            if (showImproveBg) {
                appLauncherWidgetView.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                appLauncherWidgetView.setViewVisibility(R.id.background_image_improve, View.GONE);
            }

            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
                int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
                // Short widgets scale by width capped at maxWidthForScaling, and taller ones by
                // their smaller side. Example with the default threshold of 145: 180x110 dp gives
                // min(180, 200) = 180, while 180x160 gives 160.
                float widgetSize = (minHeight < minHeightThreshold)
                        ? Math.min(minWidth, maxWidthForScaling)
                        : Math.min(minWidth, minHeight);

                appLauncherWidgetView.setViewLayoutHeight(R.id.widget_layout, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                appLauncherWidgetView.setViewLayoutWidth(R.id.widget_layout, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

                // Icon takes 70% of the widget size
                float calculatedIconSize = widgetSize * 0.70f;
                // For a widgetSize of 160 the icon view is 112 dp square.
                appLauncherWidgetView.setViewLayoutHeight(R.id.widget_icon, calculatedIconSize, TypedValue.COMPLEX_UNIT_DIP);
                appLauncherWidgetView.setViewLayoutWidth(R.id.widget_icon, calculatedIconSize, TypedValue.COMPLEX_UNIT_DIP);

                // Widget size for the bitmap, defaulting to 72
                int widgetMinWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 72);
                // The bitmap sizing uses fixed thresholds of 120 and 200 rather than the stored
                // prefs, so bitmap and view can differ. At 180x130 dp the view gets 180 * 0.7 =
                // 126 dp, but the bitmap gets min(180, 130) * 0.7 = 91 dp. The result is then
                // floored at 48, so a 40x40 widget (28 dp) still gets 48.
                int widgetMinHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 72);

                // Calculate bitmap size based on widget size
                float bitmapScaleFactor = (widgetMinHeight < 120) ? 
                        Math.min(widgetMinWidth, 200) : 
                        Math.min(widgetMinWidth, widgetMinHeight);

                // Bitmap is 70% of that size
                iconSize = bitmapScaleFactor * 0.70f;

                // Ensure minimum quality threshold
                iconSize = Math.max(iconSize, 48f);
            }

            // Set icon bitmap
            try {
                // iconType picks the source: emoji draws iconData as text, and custom treats
                // iconData as a drawable resource name. Any other type leaves the icon view as the
                // layout defines it.
                if ("emoji".equals(iconType)) {
                    Bitmap emojiBitmap = renderEmojiBitmap(context, iconData, iconSize);
                    if (emojiBitmap != null) {
                        appLauncherWidgetView.setImageViewBitmap(R.id.widget_icon, emojiBitmap);
                    }
                } else if ("custom".equals(iconType)) {
                    // getIdentifier returns 0 when no drawable has that name, and the icon is then
                    // left unchanged.
                    int resId = context.getResources().getIdentifier(iconData, "drawable", context.getPackageName());
                    if (resId != 0) {
                        Bitmap iconBitmap = renderDrawableBitmap(context, resId, iconSize);
                        if (iconBitmap != null) {
                            appLauncherWidgetView.setImageViewBitmap(R.id.widget_icon, iconBitmap);
                        }
                    }
                }
            } catch (Exception e) {
                // Fallback to default emoji
                Bitmap fallbackBitmap = renderEmojiBitmap(context, "\ud83d\ude00", iconSize);
                // Any exception thrown by either renderer lands here and is replaced by the
                // default emoji at the same size.
                if (fallbackBitmap != null) {
                    appLauncherWidgetView.setImageViewBitmap(R.id.widget_icon, fallbackBitmap);
                }
            }

            Intent launchIntent;
            // An empty string means no package was chosen, so a tap opens the configuration
            // activity with this widget's id as an extra.
            if (!app.isEmpty()) {
                // Standard app launching
                launchIntent = context.getPackageManager().getLaunchIntentForPackage(app);
            } else {
                // Custom app configuration
                launchIntent = WidgetUtils.intentWithIntExtra(
                        appWidgetId,
                        context,
                        WidgetCustomAppConfigActivityRN.class,
                        AppWidgetManager.EXTRA_APPWIDGET_ID
                );
            }

            // getLaunchIntentForPackage returns null for a package with no launcher entry, and the
            // widget then gets no tap action.
            if (launchIntent != null) {
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
                // instead of keeping stale ones. FLAG_IMMUTABLE stops the holder from altering the
                // intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        appWidgetId,  // Use appWidgetId as request code for uniqueness
                        launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                appLauncherWidgetView.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
            }
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, appLauncherWidgetView);
        } else {
            // The unlicensed path shows a fixed layout whose tap fires the recovery intent; none
            // of the icon or app settings are applied.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        }
    }

    // Renders a tinted drawable resource as a square bitmap of the given size in dp
    public static Bitmap renderDrawableBitmap(Context context, int resId, float size) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int displaySize = Math.round(size * displayMetrics.density);
        // Size in pixels: 112 dp at density 2.75 rounds to 308 px. Drawing happens at 128 px or
        // more and is scaled down afterwards, so 48 dp at density 1 is drawn at 128 and then
        // scaled to 48.
        int renderSize = Math.max(displaySize, 128);

        // Create bitmap with maximum quality settings
        Bitmap bitmap = Bitmap.createBitmap(renderSize, renderSize, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(displayMetrics.densityDpi);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(displayMetrics.densityDpi);

        Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
        if (drawable != null) {
            // The drawable is tinted with the bgIcon colour and stretched over the whole square,
            // regardless of its own aspect ratio.
            drawable.setTint(context.getColor(R.color.bgIcon));
            drawable.setBounds(0, 0, renderSize, renderSize);
            drawable.draw(canvas);
        }

        // Apply final scaling if needed
        if (renderSize != displaySize) {
            Bitmap finalBitmap = Bitmap.createScaledBitmap(bitmap, displaySize, displaySize, true);
            // The source is recycled only after the scaled copy exists; when the sizes already
            // match, the original is returned.
            bitmap.recycle();
            return finalBitmap;
        }

        return bitmap;
    }

    // Renders an emoji centred in a square bitmap of the given size in dp
    public static Bitmap renderEmojiBitmap(Context context, String emoji, float size) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Unlike the drawable path, there is no minimum render size, so the bitmap is exactly the
        // rounded pixel size.
        int displaySize = Math.round(size * displayMetrics.density);

        Bitmap bitmap = Bitmap.createBitmap(displaySize, displaySize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Configure for maximum quality
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size is 80% of the edge, so a 308 px bitmap gets 246.4 px glyphs.
        paint.setTextSize(displaySize * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setSubpixelText(true);

        Rect bounds = new Rect();
        paint.getTextBounds(emoji, 0, emoji.length(), bounds);

        float centerX = displaySize / 2f;
        // CENTER alignment handles x. For y, the baseline is shifted by the glyph bounds' centre,
        // which is negative above the baseline, so the glyph's visual centre sits mid-bitmap.
        // Example: bounds top -200 and bottom 40 give exactCenterY -80, so the baseline is 154 +
        // 80 = 234 in a 308 px bitmap.
        float centerY = displaySize / 2f - bounds.exactCenterY();

        canvas.drawText(emoji, centerX, centerY, paint);

        return bitmap;
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // All removals below go through this editor on the AppLauncherWidgetR file and are
        // committed together by the single apply at the end.
        SharedPreferences.Editor prefs = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "AppLauncherWidgetR", Context.MODE_PRIVATE);

        int length = appWidgetIds.length;
        int appWidgetId;
        // The helper removes the type and background prefs and returns the next index
        for (int i = 0; i < length; i = WidgetHelper.removeTwoPrefsAndSum("appwidgetR_type_", appWidgetId, prefs, "appwidgetR_background_", appWidgetId, i, 1)) {
            // appWidgetId is assigned here before the loop's update step uses it, so every id
            // loses four keys: app and icon here, and type and background in the step.
            appWidgetId = appWidgetIds[i];
            prefs.remove("appwidgetR_app_" + appWidgetId);
            prefs.remove("appwidgetR_icon_" + appWidgetId);
        }

        prefs.apply();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The resize is scheduled on the application context, and the widget is then redrawn at
        // once so the sizing above uses the new dimensions.
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
