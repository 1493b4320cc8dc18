/*
 * Renders and refreshes a home-screen widget that launches an app installed under a fixed package
 * name. Lifecycle callbacks all funnel into updateWidget. It picks a locked or full layout from a
 * preference flag, paints a blurred wallpaper background and tint colors from BlurConfig, and
 * sizes the row from the host's height option. It then wires three tap targets and pushes the
 * views through WidgetCaptureUpdates. updateHintBlur runs separately over the ids getWidgetIds
 * returns: instances without a saved position and size get a hint that reopens configuration, and
 * the rest get a background task on their own HandlerThread.
 */
package com.renroza.liquidglass.widgets.componants.search_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.WidgetHelper;
import unnamed.StringFormatter;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintUpdater6;

public class CloudeAskWidgetR extends AppWidgetProvider {
    /**
     * Or-ed into the PendingIntent flag sets below; being zero it adds no bit, so those flags are
     * exactly FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT.
     */
    public static final int ZERO = 0;

    public CloudeAskWidgetR() {
    }

    public static Intent getClaudeLaunchIntent(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.anthropic.claude");


        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            return launchIntent;
        } else {

            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=com.anthropic.claude"));
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return playStoreIntent;
        }
    }

    /**
     * Builds the tap that reopens WidgetConfigureActivity for this instance with reconfigure=true.
     * The request code id*10+9 (79 for id 7) is the same one updateWidget uses for its container
     * tap. CLEAR_TOP clears activities stacked above an existing configure screen instead of
     * adding another.
     */
    public static PendingIntent getReconfigurePendingIntent(int appWidgetId, Context context) {
        Intent configIntent = WidgetUtils.createIntentWithExtra(appWidgetId, context, WidgetConfigureActivity.class, "appWidgetId");

        configIntent.putExtra("reconfigure", true);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, appWidgetId * 10 + 9, configIntent, ZERO | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    /**
     * Removed ids go to WidgetCleanup after the framework's default handling.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * Ensures ThemeCheckerService is running for this provider, then redraws each id with the
     * options the host currently reports; an empty id array only starts the service.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, CloudeAskWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Redraws with the new size options first, then asks WidgetConfigureActivity to schedule its
     * resize work for this instance.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    /**
     * Builds the RemoteViews for one instance and pushes it. The layout depends only on the
     * boolean stored under the class's own name, which defaults to false. Sizing runs only for
     * non-null options, while the click wiring at the end runs for both layouts.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews remoteViews;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPro = sharedPreferences.getBoolean("CloudeAskWidgetR", false);
        if (!isPro) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.cloude_ask_widget_r);

            // The blurred wallpaper slice is stored per instance. When there is none, the
            // background view keeps what the layout defines and no tint is applied.
            Bitmap blurBitmap = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (blurBitmap != null) {
                BlurConfig blurConfig = BlurConfig.load(context);
                int darkLight = blurConfig.getDarkLightColor();
                // A zero dark/light color means no overlay. Otherwise the bitmap is copied as
                // mutable so a Canvas can draw into it. SRC_ATOP paints the color only over pixels
                // that already have alpha, so transparent areas of the blur stay transparent.
                if (darkLight != 0) {
                    blurBitmap = blurBitmap.copy(blurBitmap.getConfig(), true);
                    Canvas canvas = new Canvas(blurBitmap);
                    Paint paint = WidgetHelpers.createColorPaint(darkLight);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPaint(paint);
                }
                remoteViews.setImageViewBitmap(R.id.background_image, blurBitmap);
                // The tint is applied as a view color filter rather than drawn into the bitmap;
                // zero skips it.
                int tintColor = blurConfig.getTintColor();
                if (tintColor != 0)
                    remoteViews.setInt(R.id.background_image, "setColorFilter", tintColor);
            }

            // Show widget, hide hint text
            remoteViews.setViewVisibility(R.id.ask_claude_hint_text, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_container, View.VISIBLE);

            // Apply user icon tint color from BlurConfig
            BlurConfig config = BlurConfig.load(context);
            int userTint = config.getIconTintColor();
            int tintAlpha = config.iconTintAlpha;
            // Derive dark fill: same alpha, color channels scaled to 40%
            int darkIcon = userTint;
            // The darker foreground is used only when a tint is set and its configured alpha is
            // above 60; otherwise the foreground gets the plain tint. For red 128 and green 64,
            // Math.round gives 51 and 26, and alpha and blue go to argbWithScaledBlue with the
            // same 0.4 factor.
            if (userTint != 0 && tintAlpha > 60) {
                int a = Color.alpha(userTint);
                int r = Math.round(Color.red(userTint) * 0.4f);
                int g = Math.round(Color.green(userTint) * 0.4f);
                darkIcon = WidgetUtils.argbWithScaledBlue(Color.blue(userTint), 0.4f, a, r, g);
            }
            // Foreground Claude icon: dark fill
            remoteViews.setInt(R.id.claude_icon, "setColorFilter", darkIcon);
            // Background icon: user's full tint color
            remoteViews.setInt(R.id.claude_icon_bg, "setColorFilter", userTint);
            // Bitmap color text: user tint
            remoteViews.setInt(R.id.ask_claude_text, "setColorFilter", userTint);
            // Ask button: user tint
            remoteViews.setInt(R.id.ask_claude, "setColorFilter", userTint);
        }


        // Without options nothing is resized and no label bitmap is set, so the layout's own
        // dimensions apply. The host's maximum height, 72 when absent, is capped by
        // pref_oval_max_height (also 72 by default): a reported 120 with no override becomes 72.
        if (newOptions != null) {
            // A bundle without OPTION_APPWIDGET_MAX_HEIGHT reads as 72.
            int oldMaxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 72);
            int height = oldMaxHeight;
            int maxHeightOverride = sharedPreferences.getInt("pref_oval_max_height", 72);
            if (height > maxHeightOverride) {
                height = maxHeightOverride;
            }

            // Every dimension below is a fraction of that height in dp. At 72 the two icons are
            // 51.84 square, the ask button is 72 square, the label starts 62.64 in, the icons
            // start 11.52 in, and the button's end margin is 0.72.
            remoteViews.setViewLayoutHeight(R.id.ask_claude_main, height, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutHeight(R.id.claude_icon, height * 0.72f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.claude_icon, height * 0.72f, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutHeight(R.id.claude_icon_bg, height * 0.72f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.claude_icon_bg, height * 0.72f, TypedValue.COMPLEX_UNIT_DIP);


            remoteViews.setViewLayoutHeight(R.id.ask_claude, height, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.ask_claude, height, TypedValue.COMPLEX_UNIT_DIP);


            remoteViews.setViewLayoutMargin(R.id.ask_claude_text, RemoteViews.MARGIN_START, height * 0.87f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.claude_icon, RemoteViews.MARGIN_START, height * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.claude_icon_bg, RemoteViews.MARGIN_START, height * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.ask_claude, RemoteViews.MARGIN_END, height * 0.01f, TypedValue.COMPLEX_UNIT_DIP);

            // The label is rendered into a bitmap at 19% of the height (13.68 dp at 72) and shown
            // in an image view, which is why its color is set with setColorFilter rather than as a
            // text color.
            float textSizeDp = height * 0.19f;
            Bitmap textBmp = TextBitmapCreatorL.createTextBitmap(
                    context,
                    "Ask Claude",
                    textSizeDp,
                    64,
                    17,
                    false,
                    0.04f);
            remoteViews.setImageViewBitmap(R.id.ask_claude_text, textBmp);
        }



      // Tapping the icon opens the app or its store page. Request code id*10+1 (71 for id 7) keeps
      // this PendingIntent apart from the button's id*10+2 and the container's id*10+9.
      Intent launchIntent= getClaudeLaunchIntent(context);

        remoteViews.setOnClickPendingIntent(R.id.claude_icon,
                PendingIntent.getActivity(context,  appWidgetId * 10 + 1,launchIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // The button prefers a VOICE_ASSIST intent aimed at an explicit activity of the package.
        // resolveActivity returns null when no installed component matches it, and the button then
        // falls back to the same launch-or-store intent as the icon.
        Intent i = new Intent("android.intent.action.VOICE_ASSIST");

        i.setClassName("com.anthropic.claude",
                "com.anthropic.claude.mainactivity.AssistantOverlayActivity");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ResolveInfo ri = context.getPackageManager().resolveActivity(i, 0);

        if (ri == null) {
            i = getClaudeLaunchIntent(context);

        }

        // setClickIntent receives the button's PendingIntent and returns an Intent built against
        // WidgetConfigureActivity. That Intent gets the instance id, reconfigure=true and task
        // flags, then becomes the container's tap under request code id*10+9.
        Intent configIntent = WidgetHelper.setClickIntent(remoteViews, R.id.ask_claude, PendingIntent.getActivity(context, appWidgetId * 10 + 2, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, WidgetConfigureActivity.class);

        configIntent.putExtra("appWidgetId", appWidgetId);
        configIntent.putExtra("reconfigure", true);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        remoteViews.setOnClickPendingIntent(R.id.ask_claude_main, WidgetTapIntents.getActivity(context, appWidgetId * 10 + 9, configIntent, ZERO | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));


        // This is the only point where the built views reach the host; nothing above calls the
        // AppWidgetManager directly.
        WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, remoteViews);
    }

    /**
     * Refreshes the hint state of each instance of this provider. A negative saved x or y, or a
     * width or height of zero or less, marks the instance as not yet laid out; a null id array
     * ends the call.
     */
    public static void updateHintBlur(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(manager, context, CloudeAskWidgetR.class);
        if (widgetIds == null) return;
        for (int wid : widgetIds) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int wx = WidgetConfigureActivity.getSavedX(wid, context);
            int wy = WidgetConfigureActivity.getSavedY(wid, context);
            float ww = WidgetConfigureActivity.getSavedWidth(wid, context);
            float wh = WidgetConfigureActivity.getSavedHeight(wid, context);
            boolean hasLayout = wx >= 0 && wy >= 0 && !(ww <= 0) && !(wh <= 0);

            // The application context is given to the views and to the posted task, so the
            // background work does not keep the caller's context.
            Context appCtx = context.getApplicationContext();

            // Instances not yet laid out get a fresh layout with the widget container hidden and
            // only the hint text shown. Tapping the hint reopens configuration.
            if (!hasLayout) {
                RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.cloude_ask_widget_r);
                views.setViewVisibility(R.id.widget_container, View.GONE);
                views.setViewVisibility(R.id.ask_claude_hint_text, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.ask_claude_hint_text, getReconfigurePendingIntent(wid, appCtx));
                WidgetCaptureUpdates.update(mgr, wid, views);
                continue;
            }

            // Each laid-out instance gets its own HandlerThread on every call, named from a fixed
            // prefix plus the id. The task runs on that thread's looper and receives the saved
            // bounds cast to int (120.9 becomes 120), the id and the thread itself.
            HandlerThread thread = new HandlerThread(StringFormatter.concat("CloudeAskWidgetRHintBlur-", wid));
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.post(new WidgetHintUpdater6(appCtx, wx, wy, (int) ww, (int) wh, wid, thread, 25));
        }
    }


}
