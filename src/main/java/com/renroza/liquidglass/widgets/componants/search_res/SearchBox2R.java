/*
 * Renders a search-bar home-screen widget and sends every tap through the configure activity,
 * which receives the real action as an extra. updateWidget builds the licensed or unlicensed
 * RemoteViews, paints the saved blurred wallpaper, tints the three icons, sizes them from the
 * host's option bundle and binds a voice-search tap; onUpdate and onAppWidgetOptionsChanged both
 * call it. updateAllWidgets takes a separate path: for each instance it either shows the hint text
 * with a web-search tap right away, or hands the saved crop rectangle to a background task on its
 * own HandlerThread. The two paths set opposite visibilities: the hint is shown in one, the icons
 * in the other.
 */
package com.renroza.liquidglass.widgets.componants.search_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetUpdateTask8;

/**
 * Only the lifecycle callbacks need an instance; the update methods are static, so other
 * components can call updateAllWidgets and updateWidget directly.
 */
public class SearchBox2R extends AppWidgetProvider {

    /**
     * Evaluates to 0 at run time. It is used as View.VISIBLE (0) and as the flags for
     * resolveActivity, and ZERO ^ 8 gives 8, which is View.GONE.
     */
    public static final int ZERO = new int[] { 0 }[0];

    /**
     * Refreshes every placed instance from the crop that instance saved in the configure activity.
     * A crop counts as missing when x or y is negative or width or height is not positive, e.g.
     * x=-1 or width=0; the widget is then pushed synchronously in hint-text mode. A complete crop
     * such as x=0, y=420, w=360.7, h=92.0 is passed on with its size truncated to 360 and 92.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, SearchBox2R.class);
        // A null id array means there is nothing to refresh; an empty array simply skips the loop.
        if (ids != null) {
            for (int id2 : ids) {
                AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
                int cropX = WidgetConfigureActivity.getSavedX(id2, context);
                int cropY = WidgetConfigureActivity.getSavedY(id2, context);
                float cropW = WidgetConfigureActivity.getSavedWidth(id2, context);
                float cropH = WidgetConfigureActivity.getSavedHeight(id2, context);
                Context appContext = context.getApplicationContext();
                if (cropX < 0 || cropY < 0 || cropW <= 0 || cropH <= 0) {
                    RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.search_box2_r);
                    // Hides all three icons (8 is View.GONE) and shows the hint text (0 is
                    // View.VISIBLE), the reverse of the licensed branch in updateWidget.
                    views.setViewVisibility(R.id.searchmain, ZERO ^ 8);
                    views.setViewVisibility(R.id.searchmain2, ZERO ^ 8);
                    views.setViewVisibility(R.id.searchmain3, ZERO ^ 8);
                    views.setViewVisibility(R.id.search_hint_text, ZERO);
                    views.setOnClickPendingIntent(R.id.search_hint_text, createWebSearchIntent(
                            id2, appContext));
                    WidgetCaptureUpdates.update(appWidgetManager2, id2, views);
                } else {
                    // Each instance gets its own named thread so the crop work stays off the
                    // caller's thread; the thread object is also passed into the task.
                    HandlerThread thread = new HandlerThread(StringFormatter.concat("SearchBox2RHintBlur-", id2));
                    thread.start();
                    // 2 ^ 12 is bitwise XOR in Java and evaluates to 14; the int cast of ZERO +
                    // cropW drops the fractional part.
                    new Handler(thread.getLooper()).post(new WidgetUpdateTask8(
                            appContext, cropX, cropY, (int) (ZERO + cropW), (int) (ZERO + cropH), id2, thread,
                            2 ^ 12));
                }
            }
        }
    }

    /**
     * Builds the tap action for the hint text. The web-search intent is not fired directly: it is
     * stored under "single_tap_action" in an intent that reopens WidgetConfigureActivity for this
     * widget with reconfigure set, so that activity carries out the tap. CLEAR_TOP reuses a
     * configure screen that is already open. Because of UPDATE_CURRENT, if a matching
     * PendingIntent already exists, its extras are replaced by the new ones.
     */
    public static PendingIntent createWebSearchIntent(int widgetId, Context context) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent configure = WidgetUtils.createWidgetIntent(widgetId,
                context, WidgetConfigureActivity.class, "appWidgetId");
        configure.putExtra("reconfigure", true);
        configure.putExtra("single_tap_action", intent);
        configure.putExtra("action_label", "Google Search");
        configure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, configure,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    /**
     * Builds and pushes the full view for one instance. When newOptions is null the icon sizes
     * keep the layout's own values; hdp comes from ResponsiveHeights for this provider's class
     * name.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 2 ^ 147 is XOR, so the default threshold is 145 dp, not a power of two; the width cap
        // defaults to 200 dp.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold",2 ^147);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling",200);
        // The license flag is stored under the class's simple name; false or absent selects the
        // unlicensed layout, whose tap opens LicenseGate's recovery intent.
        boolean isPurchased = prefs.getBoolean("SearchBox2R", false);
        RemoteViews views;
        if (!isPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            views = new RemoteViews(context.getPackageName(),R.layout.search_box2_r);
            // When this returns null, background_image keeps whatever drawable the layout defines
            // and no tint is set.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig config = BlurConfig.load(context);
                int colorLight = config.getDarkLightColor();
                if (colorLight != 0) {
                    // A Canvas can only draw into a mutable bitmap, so the overlay is drawn on a
                    // mutable copy rather than on the loaded bitmap.
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    final Paint paint = WidgetHelpers.createColorPaint(colorLight);
                    // SRC_ATOP paints the color only over pixels the blur already covers and keeps
                    // their alpha, so transparent corners stay transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                views.setImageViewBitmap(R.id.background_image, blurBitmap);
                int tint = config.getTintColor();
                // A tint of 0 means none; any other value is applied as a color filter on top of
                // the bitmap.
                if (tint != 0) views.setInt(R.id.background_image, "setColorFilter", tint);
            }
            // In the licensed view the hint text is hidden (0 ^ 8 is 8, View.GONE) and all three
            // icons are shown.
            views.setViewVisibility(R.id.search_hint_text, 0 ^ 8);
            views.setViewVisibility(R.id.searchmain, ZERO);
            views.setViewVisibility(R.id.searchmain2, ZERO);
            views.setViewVisibility(R.id.searchmain3, ZERO);
            BlurConfig cfg = BlurConfig.load(context);
            int iconColor = cfg.getIconTintColor();
            // The first two icons take the plain icon tint; searchmain3 may get a darker variant
            // below.
            views.setInt(R.id.searchmain, "setColorFilter",iconColor);
            views.setInt(R.id.searchmain2, "setColorFilter",iconColor);
            int iconAlpha = cfg.iconTintAlpha;
            int mic = iconColor;
            // Only a non-zero tint with iconTintAlpha above 60 is darkened. Example: tint
            // 0xFFC8C8C8 gives a=255, r=round(200*0.4)=80, g=80 and b=200, which are passed with
            // 0.4f to composeColor. In every other case searchmain3 gets the same tint as the
            // other icons.
            if (iconColor != 0 && iconAlpha > 60) {
                int a=Color.alpha(iconColor), r=Math.round((float)Color.red(iconColor)*0.4f),
                        g=Math.round((float)Color.green(iconColor)*0.4f),
                        b=Color.blue(iconColor);
                mic=WidgetUtils.composeColor(b,0.4f,a,r,g);
            }
            views.setInt(R.id.searchmain3, "setColorFilter", mic);
        }
        // A positive hdp pins the root to that many dp; zero or less lets the root fill the host
        // cell.
        final int hdp = ResponsiveHeights.heightDp(context, appWidgetId, SearchBox2R.class.getName());
        if (hdp > 0)
        {
            views.setViewLayoutHeight(R.id.main_root, hdp, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            // MATCH_PARENT is a negative sentinel that setViewLayoutHeight accepts only with
            // COMPLEX_UNIT_PX, which is why the unit differs from the dp branch.
            views.setViewLayoutHeight(R.id.main_root, ViewGroup.LayoutParams.MATCH_PARENT, TypedValue.COMPLEX_UNIT_PX);
        }
        if (newOptions != null) {
            final int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                    minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int targetSize;
            // Short widgets size their icons from the width capped at maxWidthForScaling; taller
            // ones use the smaller side, and a positive hdp then caps the result. Example with the
            // defaults: minWidth 320 and minHeight 110 (under 145) give min(320, 200) = 200, cut
            // to 56 if hdp is 56; minWidth 320 and minHeight 180 give 180. Missing keys read as 0.
            if (minHeight < minHeightThreshold) {
                targetSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                targetSize = Math.min(minWidth, minHeight);
            }
            int finalSize = hdp > 0 ? Math.min(targetSize, hdp) : targetSize;
            // The same square size in dp is applied to all three icons.
            views.setViewLayoutHeight(R.id.searchmain, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.searchmain, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.searchmain2, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.searchmain2, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.searchmain3, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.searchmain3, finalSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The tap target is the Google search app's hands-free voice search when some activity
        // resolves it, and otherwise the generic voice-command intent.
        Intent searchIntent = StringFormatter.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.ACTION_VOICE_COMMAND);
        Intent googleAssistantIntent = WidgetHelper.createPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE",
                "com.google.android.googlequicksearchbox");
        PackageManager packageManager = context.getPackageManager();
        // resolveActivity returns null when no installed activity matches, which selects the
        // fallback.
        boolean isAssistantAvailable = packageManager.resolveActivity(googleAssistantIntent, ZERO) != null;

        Intent finalIntent = isAssistantAvailable ? googleAssistantIntent : searchIntent;
        // As in createWebSearchIntent, the chosen intent travels as an extra on an intent to the
        // configure activity, here labelled "Voice Search".
        Intent configure = WidgetUtils.createWidgetIntent(appWidgetId,
                context, WidgetConfigureActivity.class, "appWidgetId");
        configure.putExtra("reconfigure", true);
        configure.putExtra("single_tap_action", finalIntent);
        configure.putExtra("action_label", "Voice Search");
        configure.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent voiceSearchPendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, configure,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        // The root and every icon share one PendingIntent, so a tap anywhere on the widget takes
        // the same path.
        views.setOnClickPendingIntent(R.id.main_root, voiceSearchPendingIntent);
        views.setOnClickPendingIntent(R.id.searchmain, voiceSearchPendingIntent);
        views.setOnClickPendingIntent(R.id.searchmain2, voiceSearchPendingIntent);
        views.setOnClickPendingIntent(R.id.searchmain3, voiceSearchPendingIntent);
        // This push runs for both the licensed and the unlicensed layout.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts ThemeCheckerService first, then re-renders each id with the options the host
        // currently reports, so sizing matches what onAppWidgetOptionsChanged produces.
        ServiceHelper.startServiceIfNotStarted(context, SearchBox2R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Renders right away with the new options before the configure activity schedules a resize
        // for this id.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Per-id cleanup is handed to WidgetCleanup after the base class call.
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }
}
