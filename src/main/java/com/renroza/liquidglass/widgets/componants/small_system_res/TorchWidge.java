/*
 * Draws a square home-screen torch widget whose icon and text images switch with the torch state.
 * Broadcasts arrive in onReceive, which may toggle the static TorchChecker and then calls
 * onUpdate, which renders every placed widget through updateWidget. Each render sizes the views
 * from the widget's options and preferences. It wires two tap targets: test_patan opens the
 * configuration activity, and the half-size invisibel view sends the toggle broadcast straight
 * back to this provider. refreshWidgets redraws from saved positions, either as a hint layout or
 * through a background HintBlurRunnable. onEnabled and onDisabled bracket the checker's torch
 * listener.
 */
package com.renroza.liquidglass.widgets.componants.small_system_res;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.TorchChecker;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.HintBlurRunnable;
import unnamed.WidgetHelper;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class TorchWidge extends AppWidgetProvider {
    /**
     * This static field is separate from the one in the oval provider, so each provider class
     * holds its own checker and listener. While it is null, renders show the torch as off.
     */
    public static TorchChecker objTorchChecker;

    public static void updateWidget(Context objContext, AppWidgetManager objAppWidgetManager, int intWidgetId, boolean isTorchOn) {
        SharedPreferences objPreferences = PreferenceManager.getDefaultSharedPreferences(objContext);
        RemoteViews objRemoteViews;

        // As in the oval provider, when the preference named after this class is false or missing,
        // only the fallback layout and its recovery intent are set up.
        if (!objPreferences.getBoolean("TorchWidge", false)) {
            objRemoteViews = new RemoteViews(objContext.getPackageName(), R.layout.material_you_for_2);
            objRemoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(objContext));
        } else {
            objRemoteViews = new RemoteViews(objContext.getPackageName(), R.layout.torch_widge_r);

            Bitmap objBlurred = WallpaperBlurHelper.loadBlurBitmap(objContext, intWidgetId);
            if (objBlurred != null) {
                BlurConfig objBlurConfig = BlurConfig.load(objContext);
                int intDarkLightColor = objBlurConfig.getDarkLightColor();
                if (intDarkLightColor != 0) {
                    objBlurred = objBlurred.copy(objBlurred.getConfig(), true);
                    Canvas objCanvas = new Canvas(objBlurred);
                    Paint objP = WidgetHelpers.createColorPaint(intDarkLightColor);
                    objP.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    objCanvas.drawPaint(objP);
                }
                // Here the background view is made visible explicitly whenever a blur exists.
                // Without a blur it keeps the visibility the layout gives it.
                objRemoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                objRemoteViews.setImageViewBitmap(R.id.background_image, objBlurred);
                int intBackgroundTint = objBlurConfig.getTintColor();
                if (intBackgroundTint != Color.TRANSPARENT) {
                    objRemoteViews.setInt(R.id.background_image, "setColorFilter", intBackgroundTint);
                }
            }
            objRemoteViews.setViewVisibility(R.id.torch_icon, View.VISIBLE);
            objRemoteViews.setViewVisibility(R.id.torch_text, View.VISIBLE);
            // The helper receives the hint text view and GONE, and the colour it returns tints
            // both the icon image and the text image.
            int intTextTint = WidgetHelper.setVisibilityAndGetTintColor(objContext, objRemoteViews, R.id.mobile_data_hint_text, View.GONE);
            objRemoteViews.setInt(R.id.torch_icon, "setColorFilter", intTextTint);
            objRemoteViews.setInt(R.id.torch_text, "setColorFilter", intTextTint);
        }


        // Both images follow the torch state, and these lines run for either layout.
        objRemoteViews.setImageViewResource(R.id.torch_icon, isTorchOn ? R.drawable.flashlight_on2 : R.drawable.flashlight_off2);
        objRemoteViews.setImageViewResource(R.id.torch_text, isTorchOn ? R.drawable.torch_text_on : R.drawable.torch_text_off);
        Bundle objOptions = objAppWidgetManager.getAppWidgetOptions(intWidgetId);
        if (objOptions != null) {
            // The threshold defaults to 145 and the width cap to 200, both in dp. For a short
            // widget the size comes from its width, limited by the cap; otherwise it is the
            // smaller side.
            int intMinHeightThreshold = objPreferences.getInt("widget_min_height_threshold", 145);
            int intMaxWidthForScaling = objPreferences.getInt("widget_max_width_for_scaling", 200);
            int intWidth = WidgetSize.width(objOptions);
            int intHeight = WidgetSize.height(objOptions);

            float fltTargetSize;
            // For width 180 and height 100: 100 < 145, so the size is min(180, 200) = 180. For
            // width 300 and height 160, it is min(300, 160) = 160.
            if (intHeight < intMinHeightThreshold) {
                fltTargetSize = Math.min(intWidth, intMaxWidthForScaling);
            } else {
                fltTargetSize = Math.min(intWidth, intHeight);
            }

            // Apply the same fixed size to all icons
            objRemoteViews.setViewLayoutHeight(R.id.test_patan, fltTargetSize, TypedValue.COMPLEX_UNIT_DIP);
            objRemoteViews.setViewLayoutWidth(R.id.test_patan, fltTargetSize, TypedValue.COMPLEX_UNIT_DIP);

            objRemoteViews.setViewLayoutHeight(R.id.torch_icon, fltTargetSize, TypedValue.COMPLEX_UNIT_DIP);
            objRemoteViews.setViewLayoutWidth(R.id.torch_icon, fltTargetSize, TypedValue.COMPLEX_UNIT_DIP);

            objRemoteViews.setViewLayoutHeight(R.id.torch_text, fltTargetSize, TypedValue.COMPLEX_UNIT_DIP);
            objRemoteViews.setViewLayoutWidth(R.id.torch_text, fltTargetSize, TypedValue.COMPLEX_UNIT_DIP);

            // The invisibel tap target is a square half the target size, so 180 dp gives 90 dp.
            float fltInvisibleSize = fltTargetSize * 0.5f;
            objRemoteViews.setViewLayoutHeight(R.id.invisibel, fltInvisibleSize, TypedValue.COMPLEX_UNIT_DIP);
            objRemoteViews.setViewLayoutWidth(R.id.invisibel, fltInvisibleSize, TypedValue.COMPLEX_UNIT_DIP);
        }
        Intent objToggleIntent = StringFormatter.createActionIntent(objContext, TorchWidge.class, "com.demo.ioswidgets.TOGGLE_TORCH");

        // A tap on test_patan opens WidgetConfigureActivity with the toggle broadcast as the
        // single_tap_action extra, rather than toggling.
        Intent objTapIntent = WidgetUtils.createWidgetIntent(intWidgetId, objContext, WidgetConfigureActivity.class, "appWidgetId");
        objTapIntent.putExtra("reconfigure", true);
        objTapIntent.putExtra("single_tap_action", objToggleIntent);
        objTapIntent.putExtra("action_label", "Toggle Torch");
        objTapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        objRemoteViews.setOnClickPendingIntent(R.id.test_patan,
                WidgetTapIntents.getActivity(objContext, intWidgetId, objTapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // Each widget gets its own request code, so widget 7 uses 71. Without it, the broadcast
        // PendingIntents of different widgets would match and overwrite one another. A tap here
        // toggles directly through onReceive.
        int intInvisibleReqCode = intWidgetId * 10 + 1;
        objRemoteViews.setOnClickPendingIntent(R.id.invisibel,
                PendingIntent.getBroadcast(objContext, intInvisibleReqCode, objToggleIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        WidgetCaptureUpdates.update(objAppWidgetManager, intWidgetId, objRemoteViews);
    }

    public static void refreshWidgets(Context objContext) {
        AppWidgetManager objAppWidgetManager = AppWidgetManager.getInstance(objContext);
        // A null id array ends the refresh.
        int[] arrWidgetIds = WidgetUtils.getWidgetIds(objAppWidgetManager, objContext, TorchWidge.class);
        if (arrWidgetIds == null) return;
        for (int intWidgetId : arrWidgetIds) {
            int intX = WidgetConfigureActivity.getSavedX(intWidgetId, objContext);
            int intY = WidgetConfigureActivity.getSavedY(intWidgetId, objContext);
            float fltWidth = WidgetConfigureActivity.getSavedWidth(intWidgetId, objContext);
            float fltHeight = WidgetConfigureActivity.getSavedHeight(intWidgetId, objContext);
            Context objAppContext = objContext.getApplicationContext();
            // The toggle intent is built before the branch so both paths can carry it.
            Intent objToggleIntent = StringFormatter.createActionIntent(objAppContext, TorchWidge.class, "com.demo.ioswidgets.TOGGLE_TORCH");
            // A negative coordinate or a non-positive size means no usable saved placement. Unlike
            // the oval provider, the configuration tap here still carries the toggle intent.
            if (intX < 0 || intY < 0 || fltWidth <= 0 || fltHeight <= 0) {
                RemoteViews objRemoteViews = new RemoteViews(objAppContext.getPackageName(), R.layout.torch_widge_r);
                objRemoteViews.setViewVisibility(R.id.torch_icon, View.GONE);
                objRemoteViews.setViewVisibility(R.id.torch_text, View.GONE);
                objRemoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                Intent objConfigIntent = WidgetUtils.createWidgetIntent(intWidgetId, objAppContext, WidgetConfigureActivity.class, "appWidgetId");
                objConfigIntent.putExtra("reconfigure", true);
                objConfigIntent.putExtra("single_tap_action", objToggleIntent);
                objConfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                objRemoteViews.setOnClickPendingIntent(R.id.test_patan,
                        WidgetTapIntents.getActivity(objAppContext, intWidgetId, objConfigIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(objAppContext), intWidgetId, objRemoteViews);
            } else {
                // One HandlerThread per widget. The thread goes to HintBlurRunnable and is
                // not quit here.
                HandlerThread objThread = new HandlerThread(StringFormatter.concat("TorchWidgeHintBlur-", intWidgetId));
                objThread.start();
                // The runnable gets the toggle intent, the truncated size and the thread along
                // with the widget id.
                new Handler(objThread.getLooper()).post(
                        new HintBlurRunnable(objAppContext, intX, intY, (int) fltWidth, (int) fltHeight, intWidgetId,
                                objToggleIntent, objThread, 0));
            }
        }
    }

    /**
     * The service start is requested first. The torch state is then read once and used for the
     * whole batch.
     */
    @Override
    public final void onUpdate(Context objContext, AppWidgetManager objAppWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(objContext, TorchWidge.class, ThemeCheckerService.class);
        boolean isTorchOn = objTorchChecker != null && objTorchChecker.isTorchOn();
        for (int appWidgetId : appWidgetIds) {
            updateWidget(objContext, objAppWidgetManager, appWidgetId, isTorchOn);
        }
    }

    /**
     * The resize is scheduled before the default handling, and only the changed widget is then
     * re-rendered.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context objContext, AppWidgetManager objAppWidgetManager, int intWidgetId, Bundle objNewOptions) {
        WidgetConfigureActivity.scheduleResize(intWidgetId, objContext.getApplicationContext());
        super.onAppWidgetOptionsChanged(objContext, objAppWidgetManager, intWidgetId, objNewOptions);
        boolean isTorchOn = objTorchChecker != null && objTorchChecker.isTorchOn();
        updateWidget(objContext, objAppWidgetManager, intWidgetId, isTorchOn);
    }

    @Override
    public final void onDeleted(Context objContext, int[] arrWidgetIds) {
        super.onDeleted(objContext, arrWidgetIds);
        WidgetCleanup.onDeleted(objContext, arrWidgetIds);
    }

    /**
     * super runs first. The checker is then created if needed, and the custom action toggles the
     * torch. Every action ends with all widgets of this class redrawn.
     */
    @Override
    public final void onReceive(Context objContext, Intent objIntent) {
        super.onReceive(objContext, objIntent);
        if (objTorchChecker == null) {
            objTorchChecker = new TorchChecker(objContext);
        }
        String strAction = objIntent.getAction();
        if ("com.demo.ioswidgets.TOGGLE_TORCH".equals(strAction)) {
            objTorchChecker.toggleTorch();
        }
        AppWidgetManager objAppWidgetManager = AppWidgetManager.getInstance(objContext);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(objAppWidgetManager, objContext, TorchWidge.class);

        onUpdate(objContext, objAppWidgetManager, appWidgetIds);
    }

    /**
     * Runs when the first widget of this class is placed. onDisabled stops the same listener after
     * the last one is removed.
     */
    @Override
    public final void onEnabled(Context objContext) {
        if (objTorchChecker == null) {
            objTorchChecker = new TorchChecker(objContext);
        }
        objTorchChecker.startListeningForTorchChanges();
    }

    @Override
    public final void onDisabled(Context objContext) {
        if (objTorchChecker != null) {
            objTorchChecker.stopListeningForTorchChanges();
        }
    }
}
