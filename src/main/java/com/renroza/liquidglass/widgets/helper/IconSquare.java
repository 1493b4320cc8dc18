package com.renroza.liquidglass.widgets.helper;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;

import java.util.Set;

/**
 * The icon-square widgets: app icons, system toggles and the mini rings, drawn as a square box
 * ({@code square_box}) of a fixed side centred in the widget's cell. The side is the smaller of
 * the widget's width and height, in dp. The configure screen gets the side through the intent
 * extras, so that it captures the glass at the square and not at the whole cell.
 */
public final class IconSquare {

    /** Extras read by WidgetConfigureActivity. */
    private static final String EXTRA_SQUARE_MODE = "square_mode";
    private static final String EXTRA_SQUARE_SIZE_DP = "square_size_dp";

    /** The ring of the mini widgets is 85% of the side; its content sits inside the ring. */
    private static final float RING_CONTENT_WIDTH = 0.6f;
    private static final float RING_CONTENT_HEIGHT = 0.3f;

    private static final String APPS = "com.renroza.liquidglass.widgets.componants.apps.";
    private static final String SYSTEM = "com.renroza.liquidglass.widgets.componants.small_system.";

    /** Fully qualified names of the providers drawn as an icon square. */
    private static final Set<String> PROVIDERS = Set.of(
            APPS + "ClockWidgets", APPS + "OpemGimini", APPS + "OpenAmazon", APPS + "OpenCalculator",
            APPS + "OpenCalendar", APPS + "OpenCamera", APPS + "OpenChatgpt", APPS + "OpenChrome",
            APPS + "OpenClaudeAi", APPS + "OpenContact", APPS + "OpenCopilot", APPS + "OpenDeepSeek",
            APPS + "OpenDial", APPS + "OpenDiscord", APPS + "OpenEmail", APPS + "OpenFacebook",
            APPS + "OpenFileManager", APPS + "OpenGallery", APPS + "OpenGoogle",
            APPS + "OpenGoogleLense", APPS + "OpenGrok", APPS + "OpenIncognito", APPS + "OpenInsta",
            APPS + "OpenMap", APPS + "OpenMessage", APPS + "OpenMXPlayer", APPS + "OpenNetflix",
            APPS + "OpenPerplexity", APPS + "OpenPhotos",
            APPS + "OpenPlaystore", APPS + "OpenReddit", APPS + "OpenSetting", APPS + "OpenSnapchat",
            APPS + "OpenSpotify", APPS + "OpenTelegram", APPS + "OpenThreads", APPS + "OpenTikTok",
            APPS + "OpenVLC", APPS + "OpenWhatsapp", APPS + "OpenX", APPS + "OpenYoutube",
            "com.renroza.liquidglass.widgets.componants.betttery_res.BatteryPercentageMini",
            "com.renroza.liquidglass.widgets.componants.digital_clock.ClockMini",
            "com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryMini",
            "com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMini",
            SYSTEM + "AirplaneModeWidgetProvider", SYSTEM + "AutoRotateWidget",
            SYSTEM + "BluetoothWidgetProvider", SYSTEM + "DNDWidget",
            SYSTEM + "DarkModeWidgetProvider", SYSTEM + "HotspotWidgetProvider",
            SYSTEM + "LocationWidget", SYSTEM + "MobileDataWidgetProvider", SYSTEM + "TorchWidget",
            SYSTEM + "VibrateWidget", SYSTEM + "WifiWidgetProvider",
            "unnamed.ChatGptVoiceWidget", "unnamed.OpenChatGptAiWidget");

    private IconSquare() {}

    /** True when the provider, given by its fully qualified class name, is an icon square. */
    public static boolean isProvider(String className) {
        return className != null && PROVIDERS.contains(className);
    }

    /** The side of the widget's square in dp, from its current options; 0 when unknown. */
    public static int sideDp(Context context, int appWidgetId) {
        return sideDp(context, appWidgetId, null);
    }

    /**
     * The side of the widget's square in dp: the smaller of the width and height in the options
     * (the widget's current options when null), or 0 when either is unknown. A measured side is
     * remembered for the configure screen.
     */
    public static int sideDp(Context context, int appWidgetId, Bundle options) {
        Bundle opts = options;
        if (opts == null) {
            try {
                opts = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
            } catch (RuntimeException e) {
                return 0;
            }
        }
        int width = WidgetSize.width(opts);
        int height = WidgetSize.height(opts);
        if (width <= 0 || height <= 0) {
            return 0;
        }
        int side = Math.min(width, height);
        SquareWidgets.remember(context, appWidgetId, side);
        return side;
    }

    /** Sizes the square box to the side; a side of 0 or less leaves the layout's own size. */
    public static void apply(RemoteViews views, int sideDp) {
        if (sideDp <= 0) return;
        setSize(views, R.id.square_box, sideDp, sideDp);
    }

    /** Sizes the content shown inside a mini widget's ring (its number) to fit the ring. */
    public static void applyRingContent(RemoteViews views, int sideDp, int contentViewId) {
        if (sideDp <= 0) return;
        setSize(views, contentViewId, sideDp * RING_CONTENT_WIDTH, sideDp * RING_CONTENT_HEIGHT);
    }

    /** Tells the configure screen that the widget is a square of the given side. */
    public static void putExtras(Intent intent, int sideDp) {
        if (sideDp <= 0) return;
        intent.putExtra(EXTRA_SQUARE_MODE, true);
        intent.putExtra(EXTRA_SQUARE_SIZE_DP, sideDp);
    }

    private static void setSize(RemoteViews views, int viewId, float widthDp, float heightDp) {
        // Hosts below Android 12 can't resize a view of a widget: there the layout's size stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            views.setViewLayoutWidth(viewId, widthDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(viewId, heightDp, TypedValue.COMPLEX_UNIT_DIP);
        }
    }
}
