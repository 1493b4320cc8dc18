/*
 * Draws a home-screen torch widget and switches the torch when the widget asks for it. Each
 * broadcast goes through onReceive, which may toggle the shared static TorchChecker and then calls
 * onUpdate, which calls updateWidget for every placed widget of this class. updateWidget builds a
 * RemoteViews from preferences, BlurConfig and the widget's reported size, then pushes it through
 * WidgetCaptureUpdates.update. refreshWidgets is a separate entry point that redraws each widget
 * from its saved position, either as a hint layout or on a background HandlerThread. onEnabled and
 * onDisabled start and stop the checker's torch listener.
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
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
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
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import unnamed.StringFormatter;
import unnamed.WidgetHelper;
import unnamed.WidgetHintUpdater;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;

public class TorchOvalR extends AppWidgetProvider {
    /**
     * Static because Android makes a new provider instance for each broadcast, so the torch state
     * must outlive any one instance. It is created lazily in onReceive or onEnabled; while it is
     * still null, every render treats the torch as off.
     */
    public static TorchChecker objTorchChecker;

    /**
     * isTorchOn is read once by the caller, so every widget in a batch shows the same state.
     */
    public static void updateWidget(Context objContext, AppWidgetManager objAppWidgetManager, int intWidgetId, boolean isTorchOn) {
        SharedPreferences objPreferences = PreferenceManager.getDefaultSharedPreferences(objContext);
        RemoteViews objRemoteViews;

        // The boolean preference keyed by this class name gates the styled layout. When it is
        // false or was never written, the fallback layout is shown, its unlicensedLayout view gets
        // the LicenseGate recovery intent, and none of the blur or colour steps below run.
        if (!objPreferences.getBoolean("TorchOvalR", false)) {
            objRemoteViews = new RemoteViews(objContext.getPackageName(), R.layout.material_you_for_2);
            objRemoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(objContext));
        } else {
            objRemoteViews = new RemoteViews(objContext.getPackageName(), R.layout.torch_oval_r);

            // With no blurred bitmap the background image keeps whatever the layout defines.
            Bitmap objBlurred = WallpaperBlurHelper.loadBlurBitmap(objContext, intWidgetId);
            if (objBlurred != null) {
                BlurConfig objBlurConfig = BlurConfig.load(objContext);
                int intDarkLightColor = objBlurConfig.getDarkLightColor();
                // A zero overlay colour means no overlay. Otherwise the bitmap is copied as
                // mutable, because a Canvas needs a mutable bitmap, and the loader's bitmap is not
                // painted on. SRC_ATOP lays the colour only over pixels the blur already has and
                // keeps their alpha.
                if (intDarkLightColor != 0) {
                    objBlurred = objBlurred.copy(objBlurred.getConfig(), true);
                    Canvas objCanvas = new Canvas(objBlurred);
                    Paint objP = WidgetHelpers.createColorPaint(intDarkLightColor);
                    objP.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    objCanvas.drawPaint(objP);
                }
                objRemoteViews.setImageViewBitmap(R.id.background_image, objBlurred);
                int intBackgroundTint = objBlurConfig.getTintColor();
                if (intBackgroundTint != Color.TRANSPARENT) {
                    objRemoteViews.setInt(R.id.background_image, "setColorFilter", intBackgroundTint);
                }
            }
            objRemoteViews.setViewVisibility(R.id.torch_icon, View.VISIBLE);
            objRemoteViews.setViewVisibility(R.id.icon_bg, View.VISIBLE);
            objRemoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.GONE);
            // BlurConfig is loaded again here because the earlier instance exists only inside the
            // blur branch.
            BlurConfig objBlurConfig = BlurConfig.load(objContext);
            int intIconTint = objBlurConfig.getIconTintColor();
            int intButtonTint = objBlurConfig.iconTintAlpha;
            objRemoteViews.setInt(R.id.icon_bg, "setColorFilter", intIconTint);
            int intFinalIconColor = intIconTint;
            // The glyph is darkened only when the torch is on, the icon tint is non-zero and
            // iconTintAlpha is above 60. Red and green are scaled to 40%, so a red of 200 becomes
            // 80. Blue and the same factor go to argbScaled together with the original alpha. In
            // every other case the glyph keeps the plain tint, like icon_bg and torch_text.
            if (isTorchOn && intIconTint != 0 && intButtonTint > 60) {
                int intA = Color.alpha(intIconTint);
                float fltF = 0.4f;
                int intR = Math.round(Color.red(intIconTint) * fltF);
                int intG = Math.round(Color.green(intIconTint) * fltF);
                intFinalIconColor = WidgetUtils.argbScaled(Color.blue(intIconTint), fltF, intA, intR, intG);
            }
            objRemoteViews.setInt(R.id.torch_icon, "setColorFilter", intFinalIconColor);
            objRemoteViews.setInt(R.id.torch_text, "setColorFilter", intIconTint);
        }


        // This sits outside the preference branch, so the on or off drawable is set for either
        // layout.
        objRemoteViews.setImageViewResource(R.id.torch_icon, isTorchOn ? R.drawable.torch_oval_on_r : R.drawable.torch_oval_r);
        Bundle objOptions = objAppWidgetManager.getAppWidgetOptions(intWidgetId);
        if (objOptions != null) {
            // The value read is the widget's reported maximum height in dp. When the option is
            // absent, the MAX_VALUE default always exceeds the cap below, so the preference value
            // is used.
            int intMinHeightDp = objOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.MAX_VALUE);
            int intmaxHeight = objPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(intmaxHeight));
            int intFinalHeight = intMinHeightDp;
            // The preference caps the height and defaults to 72. A reported 110 dp becomes 72,
            // while 60 dp stays 60. Every size and margin below is derived from this one height.
            if (intMinHeightDp > intmaxHeight) {
                intFinalHeight = intmaxHeight;
            }

            float fltFinalHeight = intFinalHeight;
            objRemoteViews.setViewLayoutHeight(R.id.test_patan, fltFinalHeight, TypedValue.COMPLEX_UNIT_DIP);
            objRemoteViews.setViewLayoutHeight(R.id.torch_icon, fltFinalHeight, TypedValue.COMPLEX_UNIT_DIP);
            // The icon's start margin is what WidgetHelper.applyLayoutWidth returns when given the
            // icon view, the height and the factors 2.2 and 0.02. The torch_text call with 2.25
            // and 0.71 follows the same pattern, and its result sizes icon_bg as a square.
            float fltTorchMarginStart = WidgetHelper.applyLayoutWidth(fltFinalHeight, 2.2f, objRemoteViews, R.id.torch_icon, TypedValue.COMPLEX_UNIT_DIP, fltFinalHeight, 0.02f);
            objRemoteViews.setViewLayoutMargin(R.id.torch_icon, RemoteViews.MARGIN_START, fltTorchMarginStart, TypedValue.COMPLEX_UNIT_DIP);
            objRemoteViews.setViewLayoutHeight(R.id.torch_text, fltFinalHeight, TypedValue.COMPLEX_UNIT_DIP);
            float fltIconBgSize = WidgetHelper.applyLayoutWidth(fltFinalHeight, 2.25f, objRemoteViews, R.id.torch_text, TypedValue.COMPLEX_UNIT_DIP, fltFinalHeight, 0.71f);
            objRemoteViews.setViewLayoutHeight(R.id.icon_bg, fltIconBgSize, TypedValue.COMPLEX_UNIT_DIP);
            objRemoteViews.setViewLayoutWidth(R.id.icon_bg, fltIconBgSize, TypedValue.COMPLEX_UNIT_DIP);
            // For example, a 72 dp height gives a start margin of about 11.2 dp.
            objRemoteViews.setViewLayoutMargin(R.id.icon_bg, RemoteViews.MARGIN_START, 0.155f * fltFinalHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Create rounded background bitmap for the icon
            int intBackgroundWidth = WidgetHelper.scaleToPixels(fltFinalHeight, 0.6f,
                    objContext.getResources().getDisplayMetrics().density);
            // Width and height are equal, so the rounded rectangle drawn below has a corner radius
            // of half its side and comes out as a full circle. A 60 px side gives a radius of 30.
            int intBackgroundHeight = intBackgroundWidth;
            Bitmap objBitmap = null;

            // A non-positive pixel size skips drawing entirely, because Bitmap.createBitmap
            // rejects such sizes. icon_bg then keeps its previous image.
            if (intBackgroundWidth > 0 && intBackgroundHeight > 0) {
                objBitmap = Bitmap.createBitmap(intBackgroundWidth, intBackgroundHeight, Bitmap.Config.ARGB_8888);
                Canvas objCanvas = new Canvas(objBitmap);
                float fltRadius = (float) intBackgroundWidth / 2.0f;
                float fltFullHeight = (float) intBackgroundHeight / 2.0f;

                // Create rectangle covering the entire bitmap
                RectF objRect = new RectF(
                        0f,
                        0f,
                        (float) intBackgroundWidth,
                        (float) intBackgroundHeight);

                float fltCornerRadius = Math.min(fltRadius, fltFullHeight);
                if (fltCornerRadius < 0f) {
                    fltCornerRadius = 0f;
                }

                // Paint with different opacity based on torch state
                int intColor = isTorchOn ? Color.WHITE : objContext.getColor(R.color.white25);
                // The circle is solid white when the torch is on and the white25 colour resource
                // when it is off. In the styled layout, the icon_bg colour filter set earlier
                // tints it as well.
                Paint objPaint = WidgetHelper.createColorPaint(1, intColor);
                objCanvas.drawRoundRect(objRect, fltCornerRadius, fltCornerRadius, objPaint);
            }

            if (objBitmap != null) {
                objRemoteViews.setImageViewBitmap(R.id.icon_bg, objBitmap);
            }
        }
        // The broadcast targets this provider with the custom action that onReceive checks before
        // it toggles.
        Intent objToggleIntent = StringFormatter.createActionIntent(objContext, TorchOvalR.class, "com.demo.ioswidgets.TOGGLE_TORCH");

        // A tap on test_patan opens WidgetConfigureActivity for this widget instead of toggling
        // directly. The toggle broadcast and its label ride along as extras. FLAG_UPDATE_CURRENT
        // lets a later render replace those extras on the same PendingIntent.
        Intent objTapIntent = WidgetUtils.createWidgetIntent(intWidgetId, objContext, WidgetConfigureActivity.class, "appWidgetId");

        objTapIntent.putExtra("reconfigure", true);
        objTapIntent.putExtra("single_tap_action", objToggleIntent);
        objTapIntent.putExtra("action_label", "Toggle Torch");
        objTapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        objRemoteViews.setOnClickPendingIntent(R.id.test_patan,
                WidgetTapIntents.getActivity(objContext, intWidgetId, objTapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        WidgetCaptureUpdates.update(objAppWidgetManager, intWidgetId, objRemoteViews);
    }

    /**
     * Redraws every placed widget of this class from the position and size WidgetConfigureActivity
     * saved for it, without going through updateWidget.
     */
    public static void refreshWidgets(Context objContext) {
        AppWidgetManager objAppWidgetManager = AppWidgetManager.getInstance(objContext);
        int[] arrWidgetIds = WidgetUtils.getWidgetIds(objAppWidgetManager, objContext, TorchOvalR.class);
        // A null id array ends the refresh; an empty one simply loops zero times.
        if (arrWidgetIds == null) return;
        for (int intWidgetId : arrWidgetIds) {
            int intX = WidgetConfigureActivity.getSavedX(intWidgetId, objContext);
            int intY = WidgetConfigureActivity.getSavedY(intWidgetId, objContext);
            float fltWidth = WidgetConfigureActivity.getSavedWidth(intWidgetId, objContext);
            float fltHeight = WidgetConfigureActivity.getSavedHeight(intWidgetId, objContext);

            Context objAppContext = objContext.getApplicationContext();
            // A negative coordinate or a non-positive size counts as no usable saved placement.
            // The icon views are hidden, the hint text is shown, and a tap opens configuration
            // with no toggle attached.
            if (intX < 0 || intY < 0 || fltWidth <= 0 || fltHeight <= 0) {
                RemoteViews objRemoteViews = new RemoteViews(objAppContext.getPackageName(), R.layout.torch_oval_r);
                objRemoteViews.setViewVisibility(R.id.torch_icon, View.GONE);
                objRemoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
                objRemoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                Intent objConfigIntent = WidgetUtils.createWidgetIntent(intWidgetId, objAppContext, WidgetConfigureActivity.class, "appWidgetId");
                objConfigIntent.putExtra("reconfigure", true);
                objConfigIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                objRemoteViews.setOnClickPendingIntent(R.id.test_patan,
                        WidgetTapIntents.getActivity(objAppContext, intWidgetId, objConfigIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                WidgetCaptureUpdates.update(AppWidgetManager.getInstance(objAppContext), intWidgetId, objRemoteViews);
            } else {
                // Each widget gets its own HandlerThread, named with its id, so WidgetHintUpdater
                // runs off the caller's thread. The thread is handed to the runnable and is not
                // quit here. Width and height are truncated to int.
                HandlerThread objThread = new HandlerThread(StringFormatter.concat("TorchRHintBlur-", intWidgetId));
                objThread.start();
                new Handler(objThread.getLooper()).post(
                        new WidgetHintUpdater(objAppContext, intX, intY, (int) fltWidth, (int) fltHeight, intWidgetId, objThread, 21));
            }
        }
    }

    /**
     * The ThemeCheckerService start is requested before rendering. A null checker renders every
     * widget as off.
     */
    @Override
    public final void onUpdate(Context objContext, AppWidgetManager objAppWidgetManager, int[] appWidgetIds) {
        boolean isTorchOn = objTorchChecker != null && objTorchChecker.isTorchOn();
        ServiceHelper.startServiceIfNotStarted(objContext, TorchOvalR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(objContext, objAppWidgetManager, appWidgetId, isTorchOn);
        }
    }

    /**
     * The resize is scheduled with the application context before the default handling. Only the
     * changed widget is redrawn, and updateWidget reads the new options back from the manager.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context objContext, AppWidgetManager objAppWidgetManager, int intWidgetId, Bundle objNewOptions) {
        WidgetConfigureActivity.scheduleResize(intWidgetId, objContext.getApplicationContext());
        super.onAppWidgetOptionsChanged(objContext, objAppWidgetManager, intWidgetId, objNewOptions);
        boolean isTorchOn = objTorchChecker != null && objTorchChecker.isTorchOn();
        updateWidget(objContext, objAppWidgetManager, intWidgetId, isTorchOn);
    }

    /**
     * Per-widget cleanup runs after the default handling for the same ids.
     */
    @Override
    public final void onDeleted(Context objContext, int[] arrWidgetIds) {
        super.onDeleted(objContext, arrWidgetIds);
        WidgetCleanup.onDeleted(objContext, arrWidgetIds);
    }

    /**
     * super runs first so standard widget broadcasts reach their callbacks. After that, any
     * action, not only the toggle, ends with every widget of this class redrawn with the current
     * torch state.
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
        int[] appWidgetIds = WidgetUtils.getWidgetIds(objAppWidgetManager, objContext, TorchOvalR.class);

        onUpdate(objContext, objAppWidgetManager, appWidgetIds);
    }

    /**
     * Android calls this when the first widget of this class is placed. The listener started here
     * is stopped in onDisabled, which runs after the last one is removed.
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
