/*
 * Renders a home-screen widget that launches a chosen app. Per-widget settings (target package,
 * icon value, icon type) are read from the private "AppLauncherWidget" preferences file under keys
 * suffixed with the widget id. A flag in the default preferences decides between the
 * material_you_for_2 layout and the launcher layout. onUpdate and onAppWidgetOptionsChanged both
 * go through updateAppWidget, which sizes an icon from the widget's reported dimensions, draws it
 * as text or as a tinted drawable with the two static bitmap helpers, and sets the tap action.
 * onDeleted removes the per-widget keys so a reused id starts from defaults.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityResp;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;

public final class AppLauncherWidgetProvider2 extends AppWidgetProvider {
    /**
     * Returns a square bitmap whose side is sizeDp times the display density, with the drawable
     * tinted for day or night. It always draws at no less than 128 px. At sizeDp 48 and density 2
     * the target is 96 px, so it draws at 128 and scales down to 96. At density 3 the target is
     * 144 px, which is drawn directly and not scaled.
     */
    public static Bitmap createIconBitmap(Context context, int resId, float sizeDp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;

        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);


        // Draw at no less than 128px; smaller requested sizes are scaled down afterwards.
        int sizePx = Math.max(Math.round(sizeDp * density), 128);

        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        // The bitmap and the canvas both carry the display's dpi, so the drawing and the later
        // display use the same density.
        bitmap.setDensity(dm.densityDpi);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(dm.densityDpi);

        // A null drawable skips all drawing, so a fully transparent bitmap of the right size is
        // returned.
        Drawable icon = context.getResources().getDrawable(resId, context.getTheme());
        if (icon != null) {
            // Only UI_MODE_NIGHT_YES counts as dark; an undefined night mode is tinted as light.
            int nightModeFlags =
                    context.getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK;
            boolean isDarkMode = (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);

            int iconColor;
            // If a color resource cannot be resolved, the catch falls back to plain white on dark
            // and black on light.
            try {
                boolean isMaterialYouEnabled = prefs2.getBoolean("material_you", false);
                if(isMaterialYouEnabled) {
                    iconColor = isDarkMode ? context.getColor(R.color.bg_color_inverse_light) : context.getColor(R.color.bg_color_inverse_dark);
                } else {
                    iconColor = isDarkMode ?context.getColor(R.color.bg_color_inverse_light) : context.getColor(R.color.bg_color_inverse_dark);
                }

            } catch (Exception e) {
                iconColor = isDarkMode ? Color.WHITE : Color.BLACK;
            }
            icon.setTint(iconColor);

            // The bounds cover the whole bitmap, so a non-square drawable is stretched to fill the
            // square.
            icon.setBounds(0, 0, sizePx, sizePx);
            icon.draw(canvas);
        }

        // ── Downscale for sharpness (supersampling trick) ─────────────────────
        // When the bitmap was drawn larger than requested, scale it down to the
        // requested size with bilinear filtering.
        if (sizePx != Math.round(sizeDp * density)) {
            // This branch is reached only when the requested size rounds below 128 px. targetPx
            // must be positive for createScaledBitmap; updateAppWidget keeps sizeDp at 48 or more.
            int targetPx = Math.round(sizeDp * density);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetPx, targetPx, true);
            // The oversized source is recycled because only the scaled copy is returned; nothing
            // may keep using the original afterwards.
            bitmap.recycle();
            return scaled;
        }
        return bitmap;
    }

    /**
     * Draws text into a square bitmap whose side is sizeDp times the density, with the text size
     * at 80% of that side. The text is centred horizontally by CENTER alignment and vertically by
     * shifting the baseline by its bounds' exact centre. With a 200 px side, bounds top -120 and
     * bottom 20 give a centre of -50, so the baseline is at 150 and the glyph spans 30 to 170
     * around 100. Text wider than the square is clipped equally on both sides.
     */
    public static Bitmap createTextBitmap(Context context, String text, float sizeDp) {
        float density = context.getResources().getDisplayMetrics().density;
        int sizePx = Math.round(sizeDp * density);

        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas,
        // including glyphs the paint itself would not filter.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(sizePx * 0.8f); // Scale text relative to bitmap size
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setSubpixelText(true);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        float x = sizePx / 2f;
        float y = sizePx / 2f - bounds.exactCenterY();
        canvas.drawText(text, x, y, paint);

        return bitmap;
    }



    /**
     * Builds the widget's whole RemoteViews from scratch and pushes it on every call. Missing keys
     * default to an empty package, a smiley emoji and the "emoji" type. options may be null and
     * then yields a fixed 128dp icon.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, Bundle options) {

        SharedPreferences prefs = context.getSharedPreferences("AppLauncherWidget", Context.MODE_PRIVATE);
        String appPackage = prefs.getString("appwidget_app_" + appWidgetId, "");
        String iconValue = prefs.getString("appwidget_icon_" + appWidgetId, "😀");
        String iconType = prefs.getString("appwidget_type_" + appWidgetId, "emoji");

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The flag lives in the default preferences under this class's simple name. When it is
        // false, the material_you_for_2 layout is shown and its unlicensedLayout view fires
        // LicenseGate.recoveryIntent. The icon and the tap action below are still applied to that
        // layout.
        boolean activated = defaultPrefs.getBoolean(AppLauncherWidgetProvider2.class.getSimpleName(), false);
        prefs.getInt("widget_min_height_threshold", 145);
        prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        if (!activated) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            PendingIntent activateIntent = LicenseGate.recoveryIntent(context);

            views.setOnClickPendingIntent(R.id.unlicensedLayout, activateIntent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.app_launcher_widget_provider);
            // In the launcher layout the extra background_image_improve view is shown only when
            // improve_visibility is set.
            boolean improveVisibility = defaultPrefs.getBoolean("improve_visibility", false);
            if (improveVisibility) {
                views.setViewVisibility(R.id.background_image_improve, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.background_image_improve, View.GONE);
            }
        }

        // ── Compute icon size in dp ───────────────────────────────────────────
        float iconSizeDp;
        if (options == null) {
            iconSizeDp = 128f;
        } else {
            // A missing size key counts as 72dp.
            int widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 72);
            int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 72);

            // For widgets under 120dp tall, the size comes from the width capped at 200; otherwise
            // it is the smaller of width and height. A 250x100 widget gives 200, so the icon is
            // 140dp. A 150x180 widget gives 150, so the icon is 105dp. A 60x60 widget gives 42,
            // which is raised to the 48dp floor.
            int effectiveDp = (heightDp < 120)
                              ? Math.min(widthDp, 200)
                              : Math.min(widthDp, heightDp);

            // 70% of the effective size, at least 48dp
            iconSizeDp = Math.max(effectiveDp * 0.7f, 48f);
        }


        // ── Set widget icon — text bitmap for emoji, image bitmap for drawable ──
        try {
            // Any type other than "emoji" is treated as a drawable resource name in this package.
            if ("emoji".equals(iconType)) {
                // Draw the emoji/text character into a bitmap sized to the widget
                Bitmap textBitmap = createTextBitmap(context, iconValue, iconSizeDp);
                if (textBitmap != null) {
                    views.setImageViewBitmap(R.id.widget_icon, textBitmap);
                }
            } else {
                // Resolve drawable resource by name and render it as a sized bitmap
                int resId = context.getResources().getIdentifier(iconValue, "drawable", context.getPackageName());
                // getIdentifier returns 0 for an unknown name; the icon view then keeps whatever
                // the layout gives it.
                if (resId != 0) {
                    Bitmap iconBitmap = createIconBitmap(context, resId, iconSizeDp);
                    if (iconBitmap != null) {
                        views.setImageViewBitmap(R.id.widget_icon, iconBitmap);
                    }
                }
            }
        } catch (Exception e) {
            // Fallback: render 😀 as a bitmap at the computed size
            Bitmap fallback = createTextBitmap(context, "😀", iconSizeDp);
            if (fallback != null) {
                views.setImageViewBitmap(R.id.widget_icon, fallback);
            }
        }

        // ── Set click intent ──────────────────────────────────────────────────
        Intent intent;

        // A non-empty package uses the package manager's launch intent. That intent is null when
        // the package has no launchable activity, and then no tap handler is set. An empty package
        // opens the configuration activity with the widget id as an extra.
        if (!appPackage.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
        } else {
            intent = WidgetUtils.intentWithExtra(appWidgetId, context, WidgetCustomAppConfigActivityResp.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        }

        if (intent != null) {
            // Using the widget id as the request code keeps each widget's PendingIntent distinct,
            // so FLAG_UPDATE_CURRENT replaces only this widget's intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
        }



        // ── Push update to the widget ─────────────────────────────────────────
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // ── Ensure theme checker service is running ─────────────────────────
        ServiceHelper.startServiceIfNotStarted(context, AppLauncherWidgetProvider2.class, ThemeCheckerService.class);

        // Each widget's current options are fetched so the icon matches its present size.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateAppWidget(context, appWidgetManager, appWidgetId, options);
        }

    }
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        WidgetConfigureActivity.scheduleResize(appWidgetId, context.getApplicationContext());

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Rendering uses newOptions as passed in rather than rereading them from the manager.
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // The editor comes from WidgetHelpers.cleanupAndEditPrefs on the same private file that
        // updateAppWidget reads. The three keys per id are removed and saved in one asynchronous
        // apply.
        SharedPreferences.Editor prefs = WidgetHelpers.cleanupAndEditPrefs(context, appWidgetIds, "AppLauncherWidget", Context.MODE_PRIVATE);
        for (int appWidgetId : appWidgetIds) {
            prefs.remove("appwidget_app_" + appWidgetId);
            prefs.remove("appwidget_icon_" + appWidgetId);
            prefs.remove("appwidget_type_" + appWidgetId);
        }
        prefs.apply();
    }

}
