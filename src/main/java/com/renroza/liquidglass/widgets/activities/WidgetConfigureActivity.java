/*
 * Handles a tap on a home-screen glass widget: it shows an action dialog, runs the tap action
 * directly, or captures the screen area behind the widget and saves a blurred crop. onCreate
 * treats a second launch for the same widget within 500 ms as a double tap, and otherwise delays
 * the single-tap task by that window. A capture runs startCapture, then awaitSweepAndCapture, then
 * either beginCapture's marker path through the accessibility service or runFallbackCapture.
 * Static helpers keep each widget's rect, scroll and offset in shared preferences and choose
 * corner radii. Heavy work runs on a per-capture blur thread, while uiHandler sequences the steps
 * on the main thread.
 */
package com.renroza.liquidglass.widgets.activities;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.CaptureDebt;
import com.renroza.liquidglass.widgets.helper.CapturePalette;
import com.renroza.liquidglass.widgets.helper.GlassMode;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.MusicIntentHelp;
import com.renroza.liquidglass.widgets.helper.OvalWidgets;
import com.renroza.liquidglass.widgets.helper.ResizeCaptureBounds;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.SquareWidgets;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapAction;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;
import com.renroza.liquidglass.widgets.services.WidgetTapService;
import com.renroza.liquidglass.widgets.ui.LiquidGlassSwitch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.ActionClickListener2;
import unnamed.ActionDispatcher;
import unnamed.ActionRunnable;
import unnamed.AlertDialogBuilder;
import unnamed.AlertParams;
import unnamed.AppDialog;
import unnamed.BaseActivity;
import unnamed.WidgetRefreshTask4;
import unnamed.CandidateComparator;
import unnamed.CaptureOverlay;
import unnamed.ConfigureDialogClickListener;
import unnamed.DialogCancelHandler;
import unnamed.FallbackCaptureTask;
import unnamed.FirstWidgetCoach;
import unnamed.LogFormat;
import unnamed.LogHelper;
import unnamed.PendingCaptureTask;
import unnamed.RefreshTask;
import unnamed.StringFormatter;
import unnamed.WidgetCaptureTask;
import unnamed.WidgetConfigTask;
import unnamed.WidgetConfigureRunnable;
import unnamed.WidgetHelpers;
import unnamed.WidgetPlacementTracker;
import unnamed.WidgetRelocator;
import unnamed.WidgetUtils;

public class WidgetConfigureActivity extends BaseActivity {
    private static final String TAG = "WidgetConfigure";

    // Operational timings
    public int waitedMillis = 0;
    /**
     * Polling step for awaitSweepAndCapture: each check made while a sweep is running adds 150 to
     * waitedMillis and posts the next check, so with the 12000 ms limit the activity checks at
     * most 80 more times (12000 / 150) before capturing anyway.
     */
    private static final int CAPTURE_DELAY_MIS = 150;
    /**
     * Once waitedMillis reaches this value, awaitSweepAndCapture goes on with the capture even if
     * WidgetUpdater still reports a running sweep.
     */
    private static final int MAX_WAIT_MIS = 12000;      // Max wait for widget sweep

    // Duplicate launch guard (static survives activity recreation)
    public static long lastLaunchMillis;
    /**
     * lastLaunchMillis holds the SystemClock.uptimeMillis of the previous first launch, and this
     * field holds its widget id. A new launch for the same id less than 500 ms later is taken as a
     * double tap. onDoubleTap resets both, and so does onDestroy of the activity held in
     * activeActivityRef, so a third tap opens a fresh window.
     */
    public static int lastWidgetId = -1;
    /**
     * The double-tap window shared by onCreate, onNewIntent and dispatchTouchEvent, and also the
     * delay before the pending single-tap task runs. Every comparison uses the uptime clock, which
     * matches MotionEvent.getEventTime and Handler.postAtTime.
     */
    private static final long DOUBLE_LONG_MILLIS = 500;

    /**
     * cachedHostLeft and cachedScale hold the snapshot of WidgetPlacementTracker.currentPage and
     * the cached offset taken by the first cacheHostState call. A value of -1 means none was
     * available, and cacheHostState then skips saving that value.
     */
    public int cachedHostLeft = -1;
    public float cachedScale = -1.0F;
    // Host view left at capture time, or Integer.MIN_VALUE when unknown.
    public int hostViewLeft = Integer.MIN_VALUE;
    /**
     * Set once cacheHostState has taken its snapshot, so this widget and every neighbour baked in
     * the same capture are saved with the same scroll and offset.
     */
    public boolean metricsCached;
    /**
     * Set in onDestroy. awaitSweepAndCapture, runFallbackCapture and beginCapture return early
     * once it is true, so delayed tasks that fire after destruction do nothing there.
     */
    public boolean finished = false;

    /**
     * Set when the accessibility capture task is posted, so repeated awaitSweepAndCapture calls
     * post that task only once per activity.
     */
    public boolean captureScheduled;

    /** Posted as a timeout while the capture runs. */
    public final WidgetConfigureRunnable refreshTimeout = new WidgetConfigureRunnable(this, 2);

    /**
     * Taken from the "speculative" extra on a force_blur launch, in onCreate or onNewIntent.
     * beginCapture logs it in the capture start line.
     */
    public boolean speculative;

    /**
     * Zero is the value of AppWidgetManager.INVALID_APPWIDGET_ID. onCreate replaces it from the
     * launch extras and finishes the activity when it stays invalid.
     */
    public int widgetId = 0;

    // Capture configure
    public PendingCaptureTask pendingCapture;

    /**
     * Event time of the ACTION_DOWN that dispatchTouchEvent is tracking, or -1 when no press is
     * open. ACTION_UP and ACTION_CANCEL reset it, so one press is judged at most once.
     */
    public long pressTime = -1L;

    /** True while a double tap has been taken as a glass refresh request. */
    public static volatile boolean refreshPending;

    // Capture states
    public int screenWidth, screenHeight;
    /**
     * density, screenWidth and screenHeight are filled by startCapture. They turn dp sizes into
     * pixels in runFallbackCapture, getSourceSize and onWidgetLocated, and stay zero until
     * startCapture runs.
     */
    public float density;

    static {
        new Handler(Looper.getMainLooper());
        new SparseArray<>();
    }

    /**
     * Provider class names, matched against ComponentName.getClassName. getRadiusForWidget gives
     * these the configured 1x1 corner radius when the provider has no cell span to decide from.
     */
    public static final HashSet ovalWidgetClasses = new HashSet<String>(Arrays.asList(
            "com.renroza.liquidglass.widgets.componants.apps.OpenAmazon",
            "com.renroza.liquidglass.widgets.componants.apps.OpenCalendar",
            "com.renroza.liquidglass.widgets.componants.apps.OpenCamera",
            "com.renroza.liquidglass.widgets.componants.apps.OpenChatgpt",
            "com.renroza.liquidglass.widgets.componants.apps.openChatGptAi",
            "com.renroza.liquidglass.widgets.componants.apps.OpenChatGptVoice",
            "com.renroza.liquidglass.widgets.componants.apps.OpemGimini",
            "com.renroza.liquidglass.widgets.componants.apps.OpenChrome",
            "com.renroza.liquidglass.widgets.componants.apps.ClockWidgets",
            "com.renroza.liquidglass.widgets.componants.apps.OpenContact",
            "com.renroza.liquidglass.widgets.componants.apps.OpenCopilot",
            "com.renroza.liquidglass.widgets.componants.apps.OpenDeepSeek",
            "com.renroza.liquidglass.widgets.componants.apps.OpenDial",
            "com.renroza.liquidglass.widgets.componants.apps.OpenDiscord",
            "com.renroza.liquidglass.widgets.componants.apps.OpenEmail",
            "com.renroza.liquidglass.widgets.componants.apps.OpenFacebook",
            "com.renroza.liquidglass.widgets.componants.apps.OpenFileManager",
            "com.renroza.liquidglass.widgets.componants.apps.OpenGallery",
            "com.renroza.liquidglass.widgets.componants.apps.OpenGoogle",
            "com.renroza.liquidglass.widgets.componants.apps.OpenGoogleLense",
            "com.renroza.liquidglass.widgets.componants.apps.OpenMap",
            "com.renroza.liquidglass.widgets.componants.apps.OpenGrok",
            "com.renroza.liquidglass.widgets.componants.apps.OpenIncognito",
            "com.renroza.liquidglass.widgets.componants.apps.OpenInsta",
            "com.renroza.liquidglass.widgets.componants.apps.OpenMessage",
            "com.renroza.liquidglass.widgets.componants.apps.OpenMXPlayer",
            "com.renroza.liquidglass.widgets.componants.apps.OpenNetflix",
            "com.renroza.liquidglass.widgets.componants.apps.OpenPerplexity",
            "com.renroza.liquidglass.widgets.componants.apps.OpenPhotos",
            "com.renroza.liquidglass.widgets.componants.apps.OpenPlaystore",
            "com.renroza.liquidglass.widgets.componants.apps.OpenReddit",
            "com.renroza.liquidglass.widgets.componants.apps.OpenSetting",
            "com.renroza.liquidglass.widgets.componants.apps.OpenSnapchat",
            "com.renroza.liquidglass.widgets.componants.apps.OpenSpotify",
            "com.renroza.liquidglass.widgets.componants.apps.OpenTelegram",
            "com.renroza.liquidglass.widgets.componants.apps.OpenThreads",
            "com.renroza.liquidglass.widgets.componants.apps.OpenTikTok",
            "com.renroza.liquidglass.widgets.componants.apps.OpenX",
            "com.renroza.liquidglass.widgets.componants.apps.OpenVLC",
            "com.renroza.liquidglass.widgets.componants.apps.OpenWhatsapp",
            "com.renroza.liquidglass.widgets.componants.apps.OpenYoutube",
            "com.renroza.liquidglass.widgets.componants.apps.OpenClaudeAi",
            "com.renroza.liquidglass.widgets.componants.apps.OpenCalculator",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenAmazonR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenCalculatorR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenCalendarR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenCameraR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenChatgptR",
            "com.renroza.liquidglass.widgets.componants.apps_res.openChatGptAiR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenChatGptVoiceR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpemGiminiR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenChromeR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenContactR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenCopilotR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenDeepSeekR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenDialR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenDiscordR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenEmailR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenFacebookR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenFileManagerR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenGalleryR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenGoogleR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenGoogleLenseR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenMapR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenGrokR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenIncognitoR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenInstaR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenMessageR",
            "com.renroza.liquidglass.widgets.componants.apps_res.ClockWidgetsR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenMXPlayerR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenNetflixR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenPerplexityR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenPhotosR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenPlaystoreR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenRedditR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenSettingR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenSnapchatR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenSpotifyR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenTelegramR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenThreadsR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenTikTokR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenXR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenVLCR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenWhatsappR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenYoutubeR",
            "com.renroza.liquidglass.widgets.componants.apps_res.OpenClaudeAiR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.MobileDataWidgetOvalR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.MobileDataWidgetProviderR",
            "com.renroza.liquidglass.widgets.componants.small_system.MobileDataWidgetProvider",
            "com.renroza.liquidglass.widgets.componants.small_system_res.BluetoothOvalR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.WifiovalR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.TorchOvalR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.RotateOvalR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.AirplaneOvalR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.HotspotOvalR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.DNDOvalR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.LocationOvalR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.VibrateOvalR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.DarkModeOvalR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.TorchWidgetR",
            "com.renroza.liquidglass.widgets.componants.small_system.TorchWidget",
            "com.renroza.liquidglass.widgets.componants.small_system_res.BluetoothWidgetProviderR",
            "com.renroza.liquidglass.widgets.componants.small_system.BluetoothWidgetProvider",
            "com.renroza.liquidglass.widgets.componants.small_system_res.WifiWidgetProviderR",
            "com.renroza.liquidglass.widgets.componants.small_system.WifiWidgetProvider",
            "com.renroza.liquidglass.widgets.componants.small_system_res.AirplaneModeWidgetProviderR",
            "com.renroza.liquidglass.widgets.componants.small_system.AirplaneModeWidgetProvider",
            "com.renroza.liquidglass.widgets.componants.small_system_res.AutoRotateWidgetR",
            "com.renroza.liquidglass.widgets.componants.small_system.AutoRotateWidget",
            "com.renroza.liquidglass.widgets.componants.small_system_res.HotspotWidgetProviderR",
            "com.renroza.liquidglass.widgets.componants.small_system.HotspotWidgetProvider",
            "com.renroza.liquidglass.widgets.componants.small_system_res.DNDWidgetR",
            "com.renroza.liquidglass.widgets.componants.small_system.DNDWidget",
            "com.renroza.liquidglass.widgets.componants.small_system_res.LocationWidgetR",
            "com.renroza.liquidglass.widgets.componants.small_system.LocationWidget",
            "com.renroza.liquidglass.widgets.componants.small_system_res.VibrateWidgetR",
            "com.renroza.liquidglass.widgets.componants.small_system.VibrateWidget",
            "com.renroza.liquidglass.widgets.componants.small_system_res.DarkModeWidgetR",
            "com.renroza.liquidglass.widgets.componants.small_system.DarkModeWidgetProvider",
            "com.renroza.liquidglass.widgets.componants.creative.RamWidget",
            "com.renroza.liquidglass.widgets.componants.creative.RomWidget",
            "com.renroza.liquidglass.widgets.componants.creative.DeviceIpWidget",
            "com.renroza.liquidglass.widgets.componants.creative.AndroidVersionWidget",
            "com.renroza.liquidglass.widgets.componants.creative.DeviceNameWidget",
            "com.renroza.liquidglass.widgets.componants.creative.OwnerNameWidget",
            "com.renroza.liquidglass.widgets.componants.creative.SpeedTestWidget",
            "com.renroza.liquidglass.widgets.componants.creative.Uptimewidget",
            "com.renroza.liquidglass.widgets.componants.creative.MemoryWidget",
            "com.renroza.liquidglass.widgets.componants.calender.CalenderOval",
            "com.renroza.liquidglass.widgets.componants.calender.DateWidget2R",
            "com.renroza.liquidglass.widgets.componants.calender.AnalogDateWidget",
            "com.renroza.liquidglass.widgets.componants.calender.OvalCalenderR",
            "com.renroza.liquidglass.widgets.componants.calender.OvalCalender2R",
            "com.renroza.liquidglass.widgets.componants.calender.EventWidgetlongR",
            "com.renroza.liquidglass.widgets.componants.calender.EventWidgetlong2R",
            "com.renroza.liquidglass.widgets.componants.calender.AnalogTimeWidget",
            "com.renroza.liquidglass.widgets.componants.digital_clock.ClockMiniR",
            "com.renroza.liquidglass.widgets.componants.digital_clock.ClockMini",
            "com.renroza.liquidglass.widgets.componants.digital_clock.TimeWidgetOvalR",
            "com.renroza.liquidglass.widgets.componants.digital_clock.ClockWidgetOvalR",
            "com.renroza.liquidglass.widgets.componants.betttery_res.BatteryProgressR",
            "com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsage2R",
            "com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWithClockRV",
            "com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBarR",
            "com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetEmoji5R",
            "com.renroza.liquidglass.widgets.componants.betttery_res.BatteryInfoBar2R",
            "com.renroza.liquidglass.widgets.componants.betttery_res.BatteryProgressR",
            "com.renroza.liquidglass.widgets.componants.betttery_res.BatteryWidgetOvalR",
            "com.renroza.liquidglass.widgets.componants.folder.FolderWidgetVertical",
            "com.renroza.liquidglass.widgets.componants.creative.DataUsageWidgetR",
            "com.renroza.liquidglass.widgets.componants.creative.MemoryWidgetProgressR",
            "com.renroza.liquidglass.widgets.componants.creative.StorageWidgetProgressR",
            "com.renroza.liquidglass.widgets.componants.creative.RamStorageWidgetR",
            "com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidget",
            "com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidgetVertical",
            "com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetVertical",
            "com.renroza.liquidglass.widgets.componants.small_system_res.VolumeWidgetHorizontal",
            "com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidget2",
            "com.renroza.liquidglass.widgets.componants.search_res.AiGrockOval",
            "com.renroza.liquidglass.widgets.componants.search_res.AiperplexOval",
            "com.renroza.liquidglass.widgets.componants.search_res.GaminiOvalR",
            "com.renroza.liquidglass.widgets.componants.search_res.AiChatOval",
            "com.renroza.liquidglass.widgets.componants.search_res.AiCopilotOval",
            "com.renroza.liquidglass.widgets.componants.search_res.AiMixBar4R",
            "com.renroza.liquidglass.widgets.componants.search_res.AiClaudeOval",
            "com.renroza.liquidglass.widgets.componants.search_res.YoutubeOvalR",
            "com.renroza.liquidglass.widgets.componants.search_res.CromeOvalR",
            "com.renroza.liquidglass.widgets.componants.search_res.GoogleOvalR",
            "com.renroza.liquidglass.widgets.componants.search_res.PlaystoreOvalR",
            "com.renroza.liquidglass.widgets.componants.search_res.MailOvalR",
            "com.renroza.liquidglass.widgets.componants.search_res.PhotoOvalR",
            "com.renroza.liquidglass.widgets.componants.search_res.GoogleSheetOval",
            "com.renroza.liquidglass.widgets.componants.search_res.GoogleDocsOvalR",
            "com.renroza.liquidglass.widgets.componants.search_res.GoogleMapsOvalR",
            "com.renroza.liquidglass.widgets.componants.search_res.GpayOvalR",
            "com.renroza.liquidglass.widgets.componants.search_res.SearchBar6R",
            "com.renroza.liquidglass.widgets.componants.search_res.SearchBar4R",
            "com.renroza.liquidglass.widgets.componants.search_res.SearchBar2R",
            "com.renroza.liquidglass.widgets.componants.search_res.SearchBar8R",
            "com.renroza.liquidglass.widgets.componants.search_res.SearchBar1R",
            "com.renroza.liquidglass.widgets.componants.search_res.SearchBar5R",
            "com.renroza.liquidglass.widgets.componants.search_res.AiMixBar3R",
            "com.renroza.liquidglass.widgets.componants.search_res.AiMixBar2R",
            "com.renroza.liquidglass.widgets.componants.custom.NameWidgetRWithAppLauncher",
            "com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget2R",
            "com.renroza.liquidglass.widgets.componants.digital_clock.AlarmOvalWidgetR",
            "com.renroza.liquidglass.widgets.componants.digital_clock.AlarmClockWidgetBarR",
            "com.renroza.liquidglass.widgets.componants.creative.ContactNameWidgetProvider",
            "com.renroza.liquidglass.widgets.componants.creative.MassageNameWidgetOvel",
            "com.renroza.liquidglass.widgets.componants.creative.WhatsappChatOvalWidgetR",
            "com.renroza.liquidglass.widgets.componants.creative.TelegramChatOvalWidgetR",
            "com.renroza.liquidglass.widgets.componants.creative.ContactWidgetProviderLong",
            "com.renroza.liquidglass.widgets.componants.creative.EventWidgetOvalR",
            "com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval3R",
            "com.renroza.liquidglass.widgets.componants.pedometer.StepCounterBarR",
            "com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval4R",
            "com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMiniR",
            "com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMini",
            "com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeOval",
            "com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R",
            "com.renroza.liquidglass.widgets.componants.music_res.MusicBarR",
            "com.renroza.liquidglass.widgets.componants.music_res.MusicOval",
            "com.renroza.liquidglass.widgets.componants.weather_res.WeatherLong",
            "com.renroza.liquidglass.widgets.componants.weather_res.WeatherLongR",
            "com.renroza.liquidglass.widgets.componants.weather_res.SunriseOvalR",
            "com.renroza.liquidglass.widgets.componants.weather_res.SunsetOvalR",
            "com.renroza.liquidglass.widgets.componants.weather_res.MoonriseOvalR",
            "com.renroza.liquidglass.widgets.componants.weather_res.MoonsetOvalR",
            "com.renroza.liquidglass.widgets.componants.weather_res.WeatherOvalR",
            "com.renroza.liquidglass.widgets.componants.weather_res.WeatherOval2R",
            "com.renroza.liquidglass.widgets.componants.digital_clock.DigitalClockVerticalR",
            "com.renroza.liquidglass.widgets.componants.search_res.ChatGPTAskWidgetR",
            "com.renroza.liquidglass.widgets.componants.search_res.SearchOvalR",
            "com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidget2",
            "com.renroza.liquidglass.widgets.componants.search_res.SearchBar7R",
            "com.renroza.liquidglass.widgets.componants.search_res.SearchBar9R",
            "com.renroza.liquidglass.widgets.componants.creative.InternerSpeedTestOval",
            "com.renroza.liquidglass.widgets.componants.creative.DeviceTempOval",
            "com.renroza.liquidglass.widgets.componants.digital_clock.WorldClockWidget2R",
            "com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryOvalR",
            "com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryOval2R",
            "com.renroza.liquidglass.widgets.componants.earbuds.EarBudsBatteryLongR",
            "com.renroza.liquidglass.widgets.componants.search_res.GoogleDriveOvalR"
    ));
    /**
     * Provider class names that getRadiusForWidget checks before the cell span. A listed widget
     * gets the configured 1x1 radius even when its span is wide.
     */
    public static final HashSet cornerWidgetClasses = new HashSet<String>(Arrays.asList(
            "com.renroza.liquidglass.widgets.componants.betttery_res.BatteryDataUsageR",
            "com.renroza.liquidglass.widgets.componants.betttery_res.BatteryProgress2R",
            "com.renroza.liquidglass.widgets.componants.betttery_res.ClockWithR",
            "com.renroza.liquidglass.widgets.componants.creative.BookmarkWidgetLongR",
            "com.renroza.liquidglass.widgets.componants.calender.OvalCalender3R",
            "com.renroza.liquidglass.widgets.componants.calender.CalanderVerticleWidget2R",
            "com.renroza.liquidglass.widgets.componants.digital_clock.AlarmOvalWidget2R",
            "com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetOvelR",
            "com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval5R"
    ));

    /** Marker colours handed out to the neighbour candidates, in order. */
    public static final int[] markerColors = CapturePalette.COLORS;

    /**
     * Builds the tap action from the intent the widget carried and dispatches it at once. onCreate
     * calls it for a confirmed single tap when direct tap is enabled.
     */
    public static void runTapAction(Context context, Intent tapIntent) {
        WidgetTapAction.prepare(context, tapIntent)
                .dispatch(context);
    }

    /** True when a single tap runs its action directly instead of showing the dialog. */
    public static boolean isDirectSingleTap(Context context) {
        // Reads the user switch that showActionDialog binds. It is false when the key was never
        // written, so by default a tap shows the dialog.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_direct_single_tap_action", false);
    }

    // Capture state
    public boolean squareMode;
    /**
     * squareMode and squareSizeDp come from the "square_mode" and "square_size_dp" extras.
     * getSquareSide uses this size only when no side was saved for the widget, and turns -1 into
     * 0.
     */
    public int squareSizeDp = -1;

    // Saved widget rect, -1 when unset.
    public static float getSavedHeight(int widgetId, Context context) {
        // Width and height are stored as floats, while x and y are stored as ints. Callers round
        // the floats, as applyMeasuredRect does when it compares a new rect with the saved one.
        return getWidgetPrefs(context).getFloat("widget_h_" + widgetId, -1.0F);
    }

    public static float getSavedWidth(int widgetId, Context context) {
        return getWidgetPrefs(context).getFloat("widget_w_" + widgetId, -1.0F);
    }

    public static int getSavedX(int widgetId, Context context) {
        // x and y are read through WidgetHelpers with the "widget_x_" and "widget_y_" prefixes
        // that saveWidgetRect also writes, with -1 as the default.
        return WidgetHelpers.getIndexedInt("widget_x_", widgetId, WidgetConfigureActivity.getWidgetPrefs(context), -1);
    }

    public static int getSavedY(int widgetId, Context context) {
        return WidgetHelpers.getIndexedInt("widget_y_", widgetId, WidgetConfigureActivity.getWidgetPrefs(context), -1);
    }

    public static SharedPreferences getWidgetPrefs(Context context) {
        // The saved widget rects and the one-time "coached_update_glass" flag share this private
        // preferences file.
        return context.getSharedPreferences("com.renroza.glass.widgets.WidgetPrefs", Context.MODE_PRIVATE);
    }

    // Controls
    public boolean restorePending;

    /**
     * Uses the oval-bar height when it is positive and falls back to ResponsiveHeights otherwise.
     * Callers treat a result of 0 or less as no known rendered height.
     */
    public static int getRenderedHeightDp(Context context, int widgetId, String className) {
        int bar = OvalWidgets.heightDp(context, widgetId, className);
        return bar > 0 ? bar : ResponsiveHeights.heightDp(context, widgetId, className);
    }

    public static void saveWidgetRect(Context context, int widgetId, Rect rect) {
        // Returns silently when the context is null. The height goes through clampSaveHeight, so a
        // 300 px measurement for a widget that renders 250 px tall is saved as 250. Left, top and
        // width are saved as measured, and the edit is applied asynchronously.
        if (context == null) return;
        context.getSharedPreferences("com.renroza.glass.widgets.WidgetPrefs", Context.MODE_PRIVATE).edit()
                .putInt(WidgetUtils.indexedKey("widget_x_", widgetId), rect.left)
                .putInt(WidgetUtils.indexedKey("widget_y_", widgetId), rect.top)
                .putFloat(WidgetUtils.indexedKey("widget_w_", widgetId), rect.width())
                .putFloat(WidgetUtils.indexedKey("widget_h_", widgetId),
                        clampSaveHeight(widgetId, context, rect.height()))
                .apply();
    }

    /** Debounced resize finalize (single runner: only the latest id counts). */
    public static void scheduleResize(int widgetId, Context context) {
        // Returns when the placement engine is not active. Otherwise it reads the widget's current
        // option size, and only a true result from WidgetPlacementTracker.updateOptionSize leads
        // on to scheduling. Any failure while reading is logged and drops the request.
        if (context == null || !WidgetPlacementTracker.isEngineActive(context)) return;
        try {
            Bundle opts = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId);
            if (opts == null) return;
            if (!WidgetPlacementTracker.updateOptionSize(context, widgetId,
                    WidgetSize.width(opts), WidgetSize.height(opts))) return;
        } catch (Exception e) {
            Log.w(TAG, "resize size check failed", e);
            return;
        }
        // The application context goes into a static field instead of the caller's context, so the
        // delayed task keeps no reference to an activity that was passed in.
        appContext = context.getApplicationContext();
        pendingResizeWidgetId = widgetId;
        // Removing the shared task before posting it again means a burst of option changes runs
        // the task once, 400 ms after the last call. Because pendingResizeWidgetId is overwritten
        // each time, only the last widget id of the burst is handled.
        mainHandler.removeCallbacks(pendingResizeTask);
        // Debounce: act once the size updates settle.
        mainHandler.postDelayed(pendingResizeTask, 400);
    }

    /**
     * Stays -1 until scheduleResize sets it, and holds only the most recent id.
     */
    public static int pendingResizeWidgetId = -1;
    public static Context appContext;
    /**
     * Main-thread handler that scheduleResize uses for the debounce.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, which is what lets removeCallbacks cancel an earlier debounce.
     */
    public static final RefreshTask pendingResizeTask = new RefreshTask(18);

    /** True when the widget's saved offset matches the current offset within half a step. */
    public static boolean isSizeStable(int widgetId, Context context) {
        // Decides by offsets when the step and both offsets are known, with -1 meaning unknown,
        // and otherwise by pixel scroll. Any exception gives false.
        try {
            float step = WidgetPlacementTracker.getOffsetStep(context);
            float controller = WidgetPlacementTracker.getCurrentOffset(context);
            float widget = WidgetPlacementTracker.getWidgetOffset(widgetId, context);
            // The offsets match when their step-rounded values differ by less than half a step.
            // With a step of 0.25, rounded values of 0.5 and 0.5 differ by 0 and pass, while 0.5
            // and 0.75 differ by a whole step and fail.
            if (step > 0f && controller != -1f && widget != -1f) {
                return Math.abs(WidgetPlacementTracker.roundToStep(widget, step)
                        - WidgetPlacementTracker.roundToStep(controller, step)) < step * 0.5f;
            }
            // No offsets known: compare the pixel scroll positions.
            int page = WidgetPlacementTracker.currentPage;
            int home = WidgetPlacementTracker.getWidgetScroll(widgetId, context);
            int screen = context.getResources().getDisplayMetrics().widthPixels;
            // A negative scroll means unknown, and a non-positive screen width gives no scale, so
            // each of these returns false. Otherwise positions within half a screen count as the
            // same: on a 1080 px screen, a scroll of 2160 against a saved 2000 differs by 160,
            // which is under 540, so the size is stable.
            if (page < 0 || home < 0 || screen <= 0) return false;
            return Math.abs(page - home) < screen / 2f;
        } catch (Exception e) {
            return false;
        }
    }

    /** Waits for a running widget sweep to drain, then starts the capture. */
    public static void awaitSweepAndCapture(WidgetConfigureActivity activity) {
        // Ends the chain for a destroyed activity, because runnables posted earlier can still fire
        // after onDestroy.
        if (activity.finished) return;
        // While a sweep runs and less than 12000 ms has been waited, it posts a
        // WidgetConfigureRunnable in mode 1 150 ms later and returns, instead of blocking the main
        // thread.
        if (WidgetUpdater.sweepRunning() && activity.waitedMillis < MAX_WAIT_MIS) {
            activity.waitedMillis += CAPTURE_DELAY_MIS;
            activity.uiHandler.postDelayed(new WidgetConfigureRunnable(activity, 1), CAPTURE_DELAY_MIS);
            return;
        }
        if (activity.waitedMillis > 0) {
            LogHelper.logValue(new StringBuilder("Waited "), activity.waitedMillis,
                    "ms for widget sweep to drain", TAG);
        }
        GlassAccessibilityService service = GlassAccessibilityService.instance;
        // Without a running GlassAccessibilityService instance, runFallbackCapture places the
        // capture from the intent bounds and saved data instead.
        if (service == null) {
            Log.d(TAG, "No accessibility, using wallpaper fallback");
            activity.runFallbackCapture();
            return;
        }
        Log.d(TAG, "Starting AUTOMATIC marker detect + blur...");
        // captureScheduled lets only one WidgetConfigTask in mode 0 reach the blur thread for this
        // activity, even if this method is reached again.
        if (!activity.finished && !activity.captureScheduled) {
            activity.captureScheduled = true;
            activity.blurHandler.post(new WidgetConfigTask(activity, service, 0));
        }
    }

    /** The widget was found on screen: hide the markers and capture its area. */
    public static void onWidgetLocated(WidgetConfigureActivity activity, int x, int y, int width, int height,
                                       int sourceX, int sourceY) {
        // Bounds arrive as x, y, width and height, with the source point passed separately. For an
        // icon-square provider, ResizeCaptureBounds replaces them using the square side in pixels:
        // 72 dp at density 2.75 gives 198 px.
        int[] bounds = {x, y, width, height};
        if (activity.isIconSquare()) {
            bounds = ResizeCaptureBounds.iconSquare(x, y, width, height,
                    Math.round(activity.getSquareSide() * activity.density));
        }
        // The widget is made transparent and the found neighbours' markers are cleared before the
        // capture task is posted, so the task runs after these RemoteViews updates have been sent.
        // The "hide" timing mark records this step.
        activity.clearWidgetCompletely();
        activity.clearFoundCandidates();
        activity.markTiming("hide");
        activity.blurHandler.post(new WidgetCaptureTask(activity, sourceX, sourceY,
                bounds[0], bounds[1], bounds[2], bounds[3]));
    }

    /** Stores a rect measured from the launcher and refreshes the widget when it changed. */
    public static void applyMeasuredRect(Context context, int widgetId, Rect rect) {
        // Empty or inverted rects are ignored. The rect is first fitted to the widget's square
        // side or rendered height, and nothing is written or broadcast when the fitted rect equals
        // the saved one.
        if (rect.width() <= 0 || rect.height() <= 0) return;
        Context applicationContext = context.getApplicationContext();
        // The unfitted left is kept and later recorded as the home left, because fitting can move
        // left inward to centre a narrower square.
        int measuredLeft = rect.left;
        Rect fitted = fitRectToWidget(applicationContext, widgetId, rect);
        // The saved height is compared after clampSaveHeight because saveWidgetRect stores the
        // clamped value. Comparing the raw fitted height would report a change on every call for a
        // widget taller than it renders.
        if (getSavedX(widgetId, applicationContext) == fitted.left
                && getSavedY(widgetId, applicationContext) == fitted.top
                && Math.round(getSavedWidth(widgetId, applicationContext)) == fitted.width()
                && Math.round(getSavedHeight(widgetId, applicationContext))
                        == clampSaveHeight(widgetId, applicationContext, fitted.height())) {
            return;
        }
        // After the rect is saved, the current scroll and offset become the widget's home position
        // when they are known. The blur is then marked fresh and the capture debt settled, before
        // the widget's provider gets an update broadcast for this single id.
        saveWidgetRect(applicationContext, widgetId, fitted);
        GlassAccessibilityService.readIndicatorOnDemand();
        int scroll = WidgetPlacementTracker.currentPage;
        if (scroll >= 0) {
            WidgetPlacementTracker.saveWidgetScroll(widgetId, applicationContext, scroll);
        }
        float offset = WidgetPlacementTracker.getCurrentOffset(applicationContext);
        if (offset != -1f) {
            WidgetPlacementTracker.saveWidgetOffset(applicationContext, widgetId, offset);
        }
        WidgetPlacementTracker.recordHomeLeft(widgetId, applicationContext, measuredLeft);
        WidgetPlacementTracker.setBlurStale(applicationContext, false);
        CaptureDebt.settled(applicationContext, widgetId);
        try {
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(applicationContext).getAppWidgetInfo(widgetId);
            if (info != null && info.provider != null) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setComponent(info.provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                applicationContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Log.w(TAG, "applyMeasuredRect refresh failed", e);
        }
        WidgetRelocator.lastPassTime = SystemClock.elapsedRealtime();
        Log.i(TAG, "Resize measured from the launcher's tree: " + fitted.width() + "x" + fitted.height()
                + " at " + fitted.left + "," + fitted.top + " for " + widgetId);
    }

    /** Caps a measured height to the widget's rendered height. */
    public static int clampSaveHeight(int widgetId, Context context, int measuredHeightPx) {
        // A missing provider, an unknown rendered height or any failure returns the measurement
        // unchanged. Only heights above the rendered height are cut: a rendered 100 dp at density
        // 2.5 gives 250 px, so 300 becomes 250 while 240 stays 240.
        try {
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
            if (info == null || info.provider == null) return measuredHeightPx;
            int renderedDp = getRenderedHeightDp(context, widgetId, info.provider.getClassName());
            if (renderedDp <= 0) return measuredHeightPx;
            int renderedPx = Math.round(renderedDp * context.getResources().getDisplayMetrics().density);
            if (renderedPx > 0 && measuredHeightPx > renderedPx) {
                Log.d(TAG,
                        "saveHeight " + widgetId + ": " + measuredHeightPx
                                + " capped to rendered " + renderedPx);
                return renderedPx;
            }
        } catch (Exception ignored) {
        }
        return measuredHeightPx;
    }

    /** Shrinks the measured rect to the widget's square side or rendered height, keeping it centred. */
    public static Rect fitRectToWidget(Context context, int widgetId, Rect rect) {
        // A saved square side takes precedence over the rendered height. A square widget has both
        // sides capped at the side in pixels. Otherwise only the height shrinks, and only when it
        // exceeds the rendered height by more than 8 px.
        try {
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
            if (info == null || info.provider == null) return rect;
            String cls = info.provider.getClassName();
            float density = context.getResources().getDisplayMetrics().density;

            int targetW = rect.width();
            int targetH = rect.height();

            int squareDp = SquareWidgets.sideDp(context, widgetId, cls);
            if (squareDp > 0) {
                int sidePx = Math.round(squareDp * density);
                targetW = Math.min(sidePx, rect.width());
                targetH = Math.min(sidePx, rect.height());
            } else {
                int renderedDp = getRenderedHeightDp(context, widgetId, cls);
                if (renderedDp > 0) {
                    int renderedPx = Math.round(renderedDp * density);
                    if (renderedPx > 0 && rect.height() > renderedPx + 8) {
                        targetH = renderedPx;
                    }
                }
            }

            // The original rect object is returned when neither side shrinks. Otherwise the
            // smaller box is centred: a 400x300 rect at top 100 with a rendered height of 250 px
            // gets top 100 + 50 / 2 = 125 and bottom 375, with left and width unchanged.
            if (targetW == rect.width() && targetH == rect.height()) return rect;
            int left = rect.left + (rect.width() - targetW) / 2;
            int top = rect.top + (rect.height() - targetH) / 2;
            return new Rect(left, top, left + targetW, top + targetH);
        } catch (Exception e) {
            return rect;
        }
    }

    /** Cell span of the provider, from its target cells or estimated from its min size. */
    public static int[] getCellSpan(Context context, AppWidgetProviderInfo info) {
        // Target cell counts are used when both are set. Otherwise the minimum size in pixels is
        // turned into dp and mapped with (dp + 30) / 70, at least 1. For example, a minWidth of
        // 302 px at density 2.75 is 110 dp, and 140 / 70 gives 2 cells, while 40 dp gives 1.
        // Returns null without info or without usable sizes.
        if (info == null) return null;
        if (info.targetCellWidth > 0 && info.targetCellHeight > 0) {
            return new int[]{info.targetCellWidth, info.targetCellHeight};
        }
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0f || info.minWidth <= 0 || info.minHeight <= 0) return null;
        int w = Math.round(info.minWidth / density);
        int h = Math.round(info.minHeight / density);
        return new int[]{Math.max(1, (w + 30) / 70), Math.max(1, (h + 30) / 70)};
    }

    public static void clearSavedRect(int widgetId, Context context) {
        // Removes x, y and width through WidgetUtils.removeIndexed, and the height key under the
        // same concatenated name that getSavedHeight reads. The removal is applied asynchronously.
        WidgetUtils.removeIndexed(WidgetUtils.removeIndexed(WidgetUtils.removeIndexed(
                        WidgetConfigureActivity.getWidgetPrefs(context).edit(), "widget_x_", widgetId),
                        "widget_y_", widgetId), "widget_w_", widgetId)
                .remove("widget_h_" + widgetId)
                .apply();
    }

    public static float getCornerRadius(Context context) {
        try {
            // The configured 1x1 radius is clamped into 14 to 23, so 30 becomes 23 and 10 becomes
            // 14. An unset or non-positive value, or a failure to load the config, gives 16.
            float r = BlurConfig.load(context).cornerRadius1x1;
            if (r <= 0f) return 16f;
            return Math.max(14f, Math.min(23f, r));
        } catch (Exception e) {
            return 16f;
        }
    }

    public static float getRadiusForWidget(int widgetId, Context context) {
        // Chooses the blur corner radius from the provider. Listed corner classes come first.
        // Otherwise the cell span decides: 1x1 gets the configured radius, a single row or column
        // gets 43, and larger spans get 23. The checks further down run only when no span can be
        // derived.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);

        String className = info != null && info.provider != null ? info.provider.getClassName() : null;

        if (className != null && cornerWidgetClasses.contains(className)) {
            return getCornerRadius(context);
        }
        int[] cell = getCellSpan(context, info);
        if (cell != null) {
            int okWidgetCol = cell[0];
            int okWidgetRow = cell[1];

            if (okWidgetCol == 1 && okWidgetRow == 1) return getCornerRadius(context);
            if (okWidgetCol == 1 || okWidgetRow == 1) return 43f;
            return 23f;
        }

        // Without a span, a bar reported by OvalWidgets gets 43, a listed oval class gets the
        // configured radius, and anything else gets 23.
        if (className != null && cornerWidgetClasses.contains(className))
            return getCornerRadius(context);
        if (OvalWidgets.isBar(context, className)) return 43f;
        if (className != null && ovalWidgetClasses.contains(className)) return getCornerRadius(context);

        return 23f;
    }

    /**
     * Optional preloaded provider list. When it is null, beginCapture queries this package's
     * providers itself.
     */
    public List installedProviders;
    /**
     * scanIndex and processedCount are both reset to 0 by beginCapture at the start of each
     * capture.
     */
    public int scanIndex;
    public int processedCount;
    /**
     * Indexed like candidateIds. Entry i stays null until neighbour i is found on screen, and only
     * non-null entries are baked or have their markers cleared. candidateStamped records whether
     * neighbour i was sized as a square.
     */
    public Rect[] candidateBounds;
    public boolean[] candidateStamped;
    /**
     * Optional cache of widget ids per provider. beginCapture asks AppWidgetManager only for
     * providers that are missing here.
     */
    public final HashMap providerWidgetIds = new HashMap<ComponentName, int[]>();
    public final HashMap candidateProviderIds = new HashMap<>();

    /**
     * Collects the "stage=Nms " pairs that markTiming writes and logTiming prints.
     */
    public final StringBuilder timingLog = new StringBuilder();

    /**
     * Parallel lists: index i gives a neighbour's widget id and its provider. The same index also
     * picks its marker colour and its slot in candidateBounds.
     */
    public final ArrayList candidateIds = new ArrayList<Integer>();
    public final ArrayList candidateComponents = new ArrayList<ComponentName>();

    /* ---- Widget states ---- */
    public HandlerThread blurThread;
    /**
     * blurHandler runs on the "Blur" thread created in startCapture, and uiHandler is the
     * main-thread handler created in onCreate. A non-null blurThread is what onNewIntent treats as
     * a capture already started.
     */
    public Handler blurHandler;
    public Handler uiHandler;
    /** True while the tap window is open and a second tap counts as a double tap. */
    public boolean captureActive;

    /**
     * Uptime of this instance's first launch. dispatchTouchEvent and onNewIntent compare event
     * times against it to decide the double-tap window.
     */
    public long launchTime;
    /**
     * Position of the last ACTION_DOWN, used to measure movement against the touch slop.
     * touchMoved then disqualifies the press.
     */
    public float touchDownX, touchDownY;
    public boolean touchMoved;
    /**
     * Removed from its parent or from the window manager, and cleared, by removeOverlay.
     */
    public CaptureOverlay captureOverlay;

    /* ------------ Capturing ------------ */
    public long timingStartMillis;
    /**
     * A timingStartMillis of 0 means timing has not begun. The first markTiming call sets both
     * fields to the same moment.
     */
    public long lastTimingMillis;

    /** The open capture coordination session, or null. */
    public WidgetCaptureUpdates.Session captureSession;

    /**
     * A side saved for this widget through SquareWidgets comes first. Otherwise the square_mode
     * size is used, with -1 turned into 0. Returns 0, meaning not square, when neither applies or
     * when the lookup throws.
     */
    public final int getSquareSide() {
        try {
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
            String cls = (info != null && info.provider != null) ? info.provider.getClassName() : null;

            int saved = SquareWidgets.sideDp(getApplicationContext(), widgetId, cls);

            if (saved > 0) return saved;
            if (squareMode) return Math.max(0, squareSizeDp);
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * The tap-transform source size.
     */
    public final int[] getSourceSize() {
        // Prefers the source bounds the launcher put on the launching intent. Otherwise the
        // minimum option size in dp is multiplied by density and truncated, so 110 x 40 dp at 2.75
        // gives 302 x 110 px. Returns null when neither source gives positive sizes.
        Rect src = getIntent().getSourceBounds();
        if (src != null && src.width() > 0 && src.height() > 0)
            return new int[]{src.width(), src.height()};

        try {
            Bundle opts = AppWidgetManager.getInstance(this).getAppWidgetOptions(widgetId);
            int minW = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
            int minH = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
            if (minW > 0 && minH > 0)
                return new int[]{(int) (minW * density), (int) (minH * density)};
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Final step: commit to SharedPreferences.
     */
    public final void onCaptureSaved(int x, int y, int w, int h) {
        WidgetPlacementTracker.setBlurStale(getApplicationContext(), false);

        // For x 100, y 400, w 300 and h 250 the rect is left 100, top 400, right 400 and bottom
        // 650. saveWidgetRect still passes the height through clampSaveHeight.
        Rect rect = new Rect(x, y, x + w, y + h);
        saveWidgetRect(this, widgetId, rect);
        cacheHostState(widgetId);
        // The host view left is recorded only when it was set, because Integer.MIN_VALUE marks it
        // as unknown.
        if (hostViewLeft != Integer.MIN_VALUE) {
            WidgetPlacementTracker.recordHomeLeft(
                    widgetId, getApplicationContext(), hostViewLeft);
            Log.d(TAG, "Host view left at capture: "
                    + hostViewLeft + " (glass left " + x + ")");
        }
        // In dynamic glass mode the "glass_refresh_rev" counter in the tracker's preferences goes
        // up by one. The read and write happen under the WidgetPlacementTracker class lock, so two
        // callers that lock on that class cannot both read the same value and lose an increment.
        if (WidgetPlacementTracker.isDynamicGlass(getApplicationContext())) {
            Context context = getApplicationContext();
            synchronized (WidgetPlacementTracker.class) {
                SharedPreferences prefs = WidgetPlacementTracker.getPrefs(context);
                prefs.edit().putInt("glass_refresh_rev", prefs.getInt("glass_refresh_rev", 0) + 1).apply();
            }
        }
        LogFormat.logSize(StringFormatter.pair(x, y, "Saved (", ",", ") "), w, "x", h, TAG);

        // Records the save stage, prints the whole timing line, then posts WidgetConfigureRunnable
        // in mode 0 to the main thread as the next step.
        markTiming("save");
        logTiming("done");
        uiHandler.post(new WidgetConfigureRunnable(this, 0));
    }

    /**
     * True only for providers that IconSquare lists. A runtime failure while looking up the widget
     * gives false.
     */
    public final boolean isIconSquare() {
        try {
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
            ComponentName p = (info != null) ? info.provider : null;
            return p != null && IconSquare.isProvider(p.getClassName());
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * The field is cleared before removal, so a second call does nothing. An overlay inside a view
     * hierarchy is removed from its parent. Otherwise it is treated as a window added through the
     * window manager and removed immediately. Failures are ignored.
     */
    public final void removeOverlay() {
        View doc = captureOverlay;
        captureOverlay = null;
        if (doc == null) return;
        try {
            ViewParent parent = doc.getParent();
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(doc);
            else
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(doc);
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing before the first markTiming call. Otherwise it prints the total time since the
     * start, followed by the per-stage deltas.
     */
    public final void logTiming(String stage) {
        if (timingStartMillis == 0L) return;
        Log.i(TAG, LogFormat.builder("CAPTURE timing [", stage, "] total=")
                .append(SystemClock.elapsedRealtime() - timingStartMillis).append("ms  ")
                .append((Object) timingLog).toString());
    }

    /** Without the accessibility service: place the capture from the source bounds or saved rect. */
    public final void runFallbackCapture() {
        // Without the accessibility service the size comes from the square side, or else from the
        // widget options in dp. Portrait uses the minimum width and the maximum height, landscape
        // uses the maximum width and the minimum height, with 250 and 180 as defaults.
        if (finished) return;
        Rect src = getIntent().getSourceBounds();
        Bundle opts = AppWidgetManager.getInstance(this).getAppWidgetOptions(widgetId);
        int side = getSquareSide();
        int widthDp;
        int heightDp;
        if (side > 0) {
            widthDp = side;
            heightDp = side;
        } else {
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            widthDp = portrait
                    ? opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250)
                    : opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 250);
            heightDp = portrait
                    ? opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 180)
                    : opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 180);
        }
        // An icon square keeps its exact side, rounded to pixels. Other widgets get at least 60 dp
        // and are truncated: 250 dp at density 2.75 gives 687 px, and a 40 dp height is raised to
        // 60 dp, which is 165 px.
        boolean iconSquare = side > 0 && isIconSquare();
        int w = iconSquare ? Math.round(widthDp * density) : (int) (Math.max(60, widthDp) * density);
        int h = iconSquare ? Math.round(heightDp * density) : (int) (Math.max(60, heightDp) * density);
        int x;
        int y;
        // With source bounds, the box is centred on them. Otherwise the saved x and y are used,
        // and the saved size replaces the computed one for widgets that are not icon squares. With
        // no saved position, the box is centred on the screen.
        if (src != null && src.width() > 0) {
            x = src.centerX() - w / 2;
            y = src.centerY() - h / 2;
        } else {
            x = getSavedX(widgetId, this);
            y = getSavedY(widgetId, this);
            float savedW = getSavedWidth(widgetId, this);
            float savedH = getSavedHeight(widgetId, this);
            if (!iconSquare && savedW > 0f && savedH > 0f) {
                w = (int) savedW;
                h = (int) savedH;
            }
            if (x >= 0 && y >= 0) {
                if (iconSquare && savedW > 0f && savedH > 0f) {
                    // An icon square stays centred inside the saved rect: a saved width of 300
                    // with a 198 px side moves x right by 51.
                    x += Math.round((savedW - w) / 2f);
                    y += Math.round((savedH - h) / 2f);
                }
            } else {
                x = (screenWidth - w) / 2;
                y = (screenHeight - h) / 2;
            }
        }
        // Keeps the box on screen. x 1000 with w 300 on a 1080 px screen becomes 780, a negative x
        // becomes 0, and a box wider than the screen ends at 0.
        int clampedX = Math.max(0, Math.min(x, screenWidth - w));
        int clampedY = Math.max(0, Math.min(y, screenHeight - h));
        LogFormat.logSize(StringFormatter.pair(clampedX, clampedY, "Math fallback: (", ",", ") "), w, "x", h, TAG);
        blurHandler.post(new FallbackCaptureTask(this, clampedX, clampedY, w, h));
    }

    /**
     * The first call only starts the clock, so the stage it names is never logged. With a first
     * mark at 1000 ms, a "markers" mark at 1260 appends "markers=260ms " and a "hide" mark at 1400
     * appends "hide=140ms ".
     */
    public final void markTiming(String stage) {
        long now = SystemClock.elapsedRealtime();
        if (timingStartMillis == 0L) {
            timingStartMillis = now;
            lastTimingMillis = now;
            return;
        }
        timingLog.append(stage).append('=').append(now - lastTimingMillis).append("ms ");
        lastTimingMillis = now;
    }

    /** Bakes every found neighbour, on a small pool when there are several. */
    public final void bakeCandidates(Bitmap bitmap, boolean bake) {
        // Returns when beginCapture never created the bounds array. Found neighbours are counted
        // first. With more than one, a fixed pool of min(4, max(2, cores - 1), found) threads runs
        // them, so 8 cores and 3 found gives 3 threads, and 2 cores and 5 found gives 2. A single
        // neighbour is baked on the calling thread.
        if (candidateBounds == null) return;
        Context context = getApplicationContext();
        int found = 0;
        for (int i = 0; i < candidateIds.size(); i++) {
            if (candidateBounds[i] != null) found++;
        }
        ExecutorService pool;
        ArrayList<Future<?>> futures;
        if (found > 1) {
            int spareCores = Runtime.getRuntime().availableProcessors() - 1;
            pool = Executors.newFixedThreadPool(Math.min(Math.min(4, Math.max(2, spareCores)), found));
            futures = new ArrayList<>(found);
        } else {
            pool = null;
            futures = null;
        }
        for (int i = 0; i < candidateIds.size(); i++) {
            if (candidateBounds[i] == null) continue;
            if (pool != null) {
                futures.add(pool.submit(new WidgetRefreshTask4(this, context, bitmap, i, bake)));
            } else {
                bakeCandidate(context, bitmap, i, bake);
            }
        }
        if (pool != null) {
            // Waiting on every future before shutdown means the method returns only after all
            // pooled tasks have ended. A failing task is logged and does not stop the others.
            for (Future<?> future : futures) {
                try {
                    future.get();
                } catch (Exception e) {
                    Log.w(TAG, "candidate bake failed", e);
                }
            }
            pool.shutdown();
        }
        Log.d(TAG, "Same-screen cascade done" + (bake ? "" : " (rect + stamps only)")
                + " \u2014 " + found + " neighbour(s)");
        // Runs even when no neighbour was found, noting the current offset key's page with
        // CaptureDebt.
        CaptureDebt.notePageLooked(context, WidgetPlacementTracker.offsetKey(context));
    }

    /**
     * Restores every marked neighbour, whether it was found on screen or not.
     */
    public final void restoreCandidates() {
        for (int i = 0; i < candidateIds.size(); i++) {
            restoreWidget((Integer) candidateIds.get(i), (ComponentName) candidateComponents.get(i));
        }
    }

    /**
     * While a capture session is open, the id is only registered with the session through
     * restoreOnClose. Without a session, an update broadcast for this single id goes straight to
     * its provider so it renders the widget again.
     */
    public final void restoreWidget(int id, ComponentName provider) {
        if (captureSession != null) {
            captureSession.restoreOnClose(id);
            return;
        }
        try {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
            sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "refreshWidgetById " + id + " failed", e);
        }
    }

    /**
     * Follows the same session rule as restoreWidget, for this widget. Without a session, the
     * broadcast covers every instance of the provider, and falls back to this widget's id alone
     * when the manager reports none.
     */
    public final void refreshWidgetProvider() {
        if (captureSession != null) {
            captureSession.restoreOnClose(widgetId);
            return;
        }
        try {
            Context context = getApplicationContext();
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);
            if (info == null || info.provider == null) {
                Log.w(TAG, "No provider info for widget " + widgetId);
                return;
            }
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(info.provider);
            int[] ids = manager.getAppWidgetIds(info.provider);
            if (ids == null || ids.length == 0) {
                ids = new int[]{widgetId};
            }
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
            Log.d(TAG, "Triggered provider refresh: " + info.provider.getClassName()
                    + " (" + ids.length + " instance(s))");
        } catch (Exception e) {
            Log.e(TAG, "refreshWidgetProvider failed", e);
        }
    }

    /** Paints the widget in the magenta marker so it can be found on screen. */
    public final void setWidgetToMarker() {
        // The magenta background fills the widget root while the blur image and hint are hidden. A
        // square widget is sized to its side in dp. Otherwise the height is set to the rendered
        // height when one is known, so the marker covers the area the widget draws. Failures are
        // only logged.
        try {
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.new_app_widget);
            views.setInt(R.id.widget_root, "setBackgroundColor", 0xFFFF00FF);
            views.setViewVisibility(R.id.widget_blur_background, View.GONE);
            views.setViewVisibility(R.id.widget_hint_text, View.GONE);
            int side = getSquareSide();
            if (side > 0) {
                views.setViewLayoutWidth(R.id.widget_root, side, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.widget_root, side, TypedValue.COMPLEX_UNIT_DIP);
            }
            int renderedDp = 0;
            try {
                AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
                if (info != null && info.provider != null) {
                    renderedDp = getRenderedHeightDp(getApplicationContext(), widgetId, info.provider.getClassName());
                }
            } catch (Exception ignored) {
            }
            if (side <= 0 && renderedDp > 0) {
                views.setViewLayoutHeight(R.id.widget_root, renderedDp, TypedValue.COMPLEX_UNIT_DIP);
                Log.i(TAG, "Marker height clamped to the rendered " + renderedDp + "dp");
            }
            AppWidgetManager.getInstance(this).updateAppWidget(widgetId, views);
            Log.d(TAG, "Widget set to MARKER".concat(side > 0 ? " (square: " + side + "dp)" : ""));
        } catch (Exception e) {
            Log.e(TAG, "setWidgetToMarker failed", e);
        }
    }

    public final void showActionDialog(Intent tapIntent, String actionLabel) {
        if (isFinishing()) return;
        Context context = getApplicationContext();
        // The setup dialog takes the place of the options when dynamic glass is on, the tracker
        // has run before, the blur is marked stale and the engine is not active. Its negative
        // button still offers the tap action under actionLabel.
        if (GlassMode.isDynamic(context) && WidgetPlacementTracker.hasEverRun(context)
                && WidgetPlacementTracker.getPrefs(context).getBoolean("blur_stale", false)
                && !WidgetPlacementTracker.isEngineActive(context)) {
            try {
                AlertDialogBuilder builder = new AlertDialogBuilder(this, 0);
                AlertParams params = builder.params;
                builder.setTitle(R.string.glass_setup_needed_title);
                params.message = params.context.getText(R.string.glass_setup_needed_message);
                builder.setPositiveButton(R.string.glass_setup_needed_action, new ActionClickListener2(this, 0));
                builder.setNegativeButton(actionLabel, new ConfigureDialogClickListener(this, tapIntent, 0));
                params.cancelListener = new DialogCancelHandler(this, 0);
                builder.show();
            } catch (Exception e) {
                Log.e(TAG, "showSetupGlassDialog failed", e);
                // A failure while building this dialog finishes the activity, so a failed dialog
                // does not leave the activity open.
                finish();
            }
            return;
        }
        try {
            View view = getLayoutInflater().inflate(R.layout.dialog_widget_tap_options, null);
            // The switch starts from the stored direct single-tap preference, and its changes go
            // to ActionDispatcher in mode 0.
            LiquidGlassSwitch directTapSwitch = view.findViewById(R.id.dialogDirectTapActionSwitch);
            directTapSwitch.setChecked(isDirectSingleTap(this));
            directTapSwitch.setOnCheckedChangeListener(new ActionDispatcher(0, this));
            AlertDialogBuilder builder = new AlertDialogBuilder(this, 0);
            AlertParams params = builder.params;
            params.title = "Liquid Glass";
            params.message = "What would you like to do?";
            params.view = view;
            builder.setPositiveButton("Update Glass", new ActionClickListener2(this, 1));
            builder.setNegativeButton(actionLabel, new ConfigureDialogClickListener(this, tapIntent, 1));
            params.cancelListener = new DialogCancelHandler(this, 1);
            AppDialog dialog = builder.show();
            SharedPreferences prefs = getWidgetPrefs(getApplicationContext());
            // The flag is written before the coaching runnable is posted, so the coaching step is
            // posted at most once while the flag stays set. Nothing is written when the positive
            // button is missing.
            if (!prefs.getBoolean("coached_update_glass", false)) {
                // Point the user at the "Update Glass" button once.
                View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    prefs.edit().putBoolean("coached_update_glass", true).apply();
                    button.post(new ActionRunnable(29, this, dialog, button));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "showActionDialog failed", e);
            finish();
        }
    }

    /** Saves the current scroll and offset as the widget's home position. */
    public final void cacheHostState(int id) {
        // Synchronized on the activity so that concurrent callers share one snapshot. The first
        // call reads the page indicator on demand if no offset step is known yet, then freezes
        // currentPage and the cached offset. Later calls for other ids reuse those values. Unknown
        // values (a scroll below 0, an offset of -1) are not saved.
        synchronized (this) {
            Context context = getApplicationContext();
            if (!metricsCached) {
                if (WidgetPlacementTracker.getOffsetStep(context) <= 0f) {
                    GlassAccessibilityService.readIndicatorOnDemand();
                }
                cachedHostLeft = WidgetPlacementTracker.currentPage;
                cachedScale = WidgetPlacementTracker.getCachedOffset(context);
                metricsCached = true;
            }
            if (cachedHostLeft >= 0) {
                WidgetPlacementTracker.saveWidgetScroll(id, context, cachedHostLeft);
            }
            if (cachedScale != -1f) {
                WidgetPlacementTracker.saveWidgetOffset(context, id, cachedScale);
            }
        }
    }

    /**
     * Records the start mark, reads the density and the maximum window bounds in pixels, starts
     * the "Blur" HandlerThread and swaps in a transparent content view. It then posts
     * WidgetConfigureRunnable in mode 1, the same kind that awaitSweepAndCapture posts while it
     * waits.
     */
    public final void startCapture() {
        markTiming("start");
        FirstWidgetCoach.dismissCoachMark();
        var metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        // getMaximumWindowMetrics gives the largest bounds a window could take, including areas
        // under system bars, not the current window's size.
        var bounds = getWindowManager().getMaximumWindowMetrics().getBounds();
        screenWidth = bounds.width();
        screenHeight = bounds.height();
        Log.d(TAG, "Screen: " + screenWidth + "x" + screenHeight + " density=" + density);

        // A new thread is created for each capture and stopped with quitSafely in onDestroy.
        blurThread = new HandlerThread("Blur");
        blurThread.start();
        blurHandler = new Handler(blurThread.getLooper());

        View view = new FrameLayout(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        setContentView(view);

        uiHandler.post(new WidgetConfigureRunnable(this, 1));
    }

    /**
     * While the tap window is open, a second tap on the widget counts as a double tap.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Only while captureActive is set does the activity consume down, up, move and cancel
        // events itself. Other actions, and all events outside the window, go through normal
        // dispatch.
        if (captureActive) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
                touchDownY = event.getY();
                // A press outside the widget's bounds does not count as a tap.
                Rect src = getIntent().getSourceBounds();
                // A press starts as disqualified when it falls outside the source bounds in screen
                // coordinates, uses more than one pointer, or lands outside the 500 ms window from
                // launch. A down 620 ms after launch, for example, is already disqualified.
                touchMoved = src != null && !src.contains(
                        Math.round(event.getRawX()), Math.round(event.getRawY()));
                pressTime = event.getEventTime();
                long elapsed = pressTime - launchTime;
                touchMoved |= event.getPointerCount() != 1
                        || elapsed < 0 || elapsed >= DOUBLE_LONG_MILLIS;
                return true;
            }
            if (action == MotionEvent.ACTION_UP) {
                long elapsed = event.getEventTime() - launchTime;
                // A double tap needs a tracked press, no movement, one pointer, an up still within
                // 500 ms of launch, and a press shorter than the system long-press timeout.
                if (pressTime >= 0 && !touchMoved && event.getPointerCount() == 1
                        && elapsed >= 0 && elapsed < DOUBLE_LONG_MILLIS
                        && event.getEventTime() - pressTime < ViewConfiguration.getLongPressTimeout()) {
                    onDoubleTap();
                }
                pressTime = -1;
                return true;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                // Movement beyond the scaled touch slop from the down point, on either axis,
                // disqualifies the press. Smaller drift is tolerated.
                int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
                if (Math.abs(event.getX() - touchDownX) > touchSlop
                        || Math.abs(event.getY() - touchDownY) > touchSlop) {
                    touchMoved = true;
                }
                return true;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture can never complete a double tap.
                touchMoved = true;
                pressTime = -1;
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs MusicIntentHelp on the launching intent before any extras are read.
        MusicIntentHelp.normalizeWidgetTap(this, getIntent());
        Bundle extras = getIntent().getExtras();
        int reqWidgetId = extras != null ? extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) : AppWidgetManager.INVALID_APPWIDGET_ID;
        boolean forceBlurRequested = extras != null && extras.getBoolean("force_blur", false);
        boolean isRealTap = extras != null && extras.getParcelable("single_tap_action") != null;
        // Computed before super.onCreate with the same widget and time rule that the later
        // double-tap branch uses, so the theme choice agrees with what the launch goes on to do.
        boolean isDoubleTap = (SystemClock.uptimeMillis() - lastLaunchMillis < DOUBLE_LONG_MILLIS) && reqWidgetId == lastWidgetId;

        // Direct single tap: no dialog is shown, so apply the invisible theme
        // before super.onCreate().
        boolean directActionOnly = !forceBlurRequested && !isDoubleTap && isRealTap && isDirectSingleTap(getApplicationContext());
        // Only a real tap with direct tap enabled, which is neither a forced blur nor within the
        // double-tap window, gets it. Every other launch keeps the default theme.
        if (directActionOnly) {
            setTheme(R.style.Theme_WidgetConfigureInvisible);
        }

        super.onCreate(savedInstanceState);
        // The result is canceled by default, so an activity that finishes without confirming
        // reports no success to the widget host.
        setResult(RESULT_CANCELED);

        // Edge-to-edge window for the dialog.
        if (!directActionOnly) {
            // Content draws behind transparent status and navigation bars and into short-edge
            // display cutouts.
            Window dialogWindow = getWindow();
            dialogWindow.setDecorFitsSystemWindows(false);
            dialogWindow.setStatusBarColor(Color.TRANSPARENT);
            dialogWindow.setNavigationBarColor(Color.TRANSPARENT);
            dialogWindow.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        Bundle args = getIntent().getExtras();
        if (args != null) {
            widgetId = args.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a widget id there is nothing to act on, so the activity finishes at once.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // The shared placement cache is dropped for every launch except a non-speculative
        // reconfigure.
        if (!(args != null && args.getBoolean("reconfigure", false))
                || (args != null && args.getBoolean("speculative", false))) {
            WidgetPlacementTracker.invalidateWidgetCache();
        }

        // Square host: capture and stamp at the fixed side.
        squareMode = args != null && args.getBoolean("square_mode", false);
        // A square launch records its side through SquareWidgets, so later captures and
        // getSquareSide can use it even without the extra.
        if (squareMode) {
            squareSizeDp = args != null ? args.getInt("square_size_dp", -1) : -1;
            SquareWidgets.remember(getApplicationContext(), widgetId, squareSizeDp);
        }

        uiHandler = new Handler(Looper.getMainLooper());

        // A force_blur launch skips all tap handling and starts the capture right away.
        if (args != null && args.getBoolean("force_blur", false)) {
            speculative = args.getBoolean("speculative", false);
            startCapture();
            return;
        }

        Intent tapIntent = args != null ? args.getParcelable("single_tap_action") : null;
        // "Open App" is the label when the launch carries none.
        String actionLabel = args != null && args.getString("action_label") != null ? args.getString("action_label") : "Open App";
        boolean isTapEvent = tapIntent != null;
        boolean directTap = isTapEvent && isDirectSingleTap(getApplicationContext());

        // A launch flagged confirmed_single_tap skips the double-tap window and acts at once. With
        // direct tap it runs the action and finishes with no transition animation; otherwise it
        // shows the dialog.
        if (args != null && args.getBoolean("confirmed_single_tap", false)) {
            if (directTap) {
                runTapAction(this, tapIntent);
                overridePendingTransition(0, 0);
                finish();
            } else showActionDialog(tapIntent, actionLabel);
            return;
        }

        long now = SystemClock.uptimeMillis();
        // A second launch for the same widget within 500 ms is a double tap. A first launch
        // records its time and id, opens the touch window, registers itself as the active activity
        // and shows an empty view. It then posts the pending tap task for 500 ms after launch on
        // the uptime clock, where a double tap can still cancel it.
        if (now - lastLaunchMillis < DOUBLE_LONG_MILLIS && widgetId == lastWidgetId) {
            onDoubleTap();
        } else {
            lastLaunchMillis = now;
            lastWidgetId = widgetId;
            launchTime = now;
            refreshPending = false;
            captureActive = true;
            activeActivityRef = new WeakReference<>(this);
            // Placeholder content view.
            setContentView(new View(this));
            pendingCapture = new PendingCaptureTask(this, directTap, tapIntent, widgetId, actionLabel);
            uiHandler.postAtTime(pendingCapture, now + DOUBLE_LONG_MILLIS);
        }
    }

    /** The activity currently showing the tap dialog, so a widget re-tap during that same window can cancel it. */
    public static WeakReference<WidgetConfigureActivity> activeActivityRef;

    /** Cancels the pending tap and refreshes the glass. */
    public final void onDoubleTap() {
        // The activity in activeActivityRef may be another instance that got the first tap. Its
        // window is closed, its pending tap task is cancelled, and it is finished, so only this
        // instance runs the capture. The static reference is cleared first.
        WidgetConfigureActivity current = activeActivityRef != null ? activeActivityRef.get() : null;
        activeActivityRef = null;
        if (current != null) {
            current.captureActive = false;
            if (current.pendingCapture != null) {
                current.uiHandler.removeCallbacks(current.pendingCapture);
            }
            if (current != this) current.finish();
        }

        // The same cancellation for this instance, which matters when the double tap arrives as a
        // touch or a new intent on the same activity.
        captureActive = false;
        if (pendingCapture != null) {
            uiHandler.removeCallbacks(pendingCapture);
        }

        // refreshPending marks the glass refresh request. Clearing the launch statics means a
        // third tap opens a new window instead of counting as another double tap.
        refreshPending = true;
        lastLaunchMillis = 0;
        lastWidgetId = -1;
        Log.d(TAG, "Double tap received — refreshing glass for " + widgetId);

        startCapture();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // Launches without a widget id are ignored, and so are launches arriving after
        // startCapture created the blur thread.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;
        // Ignore new intents once a capture has started.
        if (blurThread != null) return;
        // A confirmed single tap replaces the current intent and recreates the activity, so
        // onCreate handles it from the start. This check comes before the widget id check, so it
        // applies to any widget.
        if (intent.getBooleanExtra("confirmed_single_tap", false)
                && !intent.getBooleanExtra("force_blur", false)) {
            setIntent(intent);
            recreate();
            return;
        }
        // Any other intent for a different widget is dropped.
        if (widgetId != this.widgetId) return;
        // A force_blur intent for this widget takes its speculative and square flags from the new
        // intent and remembers the square side. It then starts the capture through onDoubleTap,
        // which also cancels any pending tap.
        if (intent.getBooleanExtra("force_blur", false)) {
            setIntent(intent);
            speculative = intent.getBooleanExtra("speculative", false);
            squareMode = intent.getBooleanExtra("square_mode", false);
            squareSizeDp = intent.getIntExtra("square_size_dp", -1);
            if (squareMode)
                SquareWidgets.remember(getApplicationContext(), this.widgetId, squareSizeDp);
            onDoubleTap();
            return;
        }
        // Inside the window a re-launch counts as a double tap. Otherwise the pending tap task
        // runs right away instead of at its scheduled time. The new tap then goes to
        // WidgetTapService, with a copy of the intent used both as the service intent and under
        // the "widget_tap_activity" extra.
        if (captureActive) {
            // Within the double-tap window this is a double tap; otherwise run the
            // pending tap now and hand the new tap to the service.
            long elapsed = SystemClock.uptimeMillis() - launchTime;
            if (elapsed >= 0 && elapsed < DOUBLE_LONG_MILLIS) {
                onDoubleTap();
                return;
            }
            uiHandler.removeCallbacks(pendingCapture);
            pendingCapture.run();
            startService(new Intent(intent).setClass(this, WidgetTapService.class)
                    .putExtra("widget_tap_activity", new Intent(intent)));
        }
    }

    @Override
    public final void onDestroy() {
        // Teardown order: cancel the pending tap task, release the static double-tap state only if
        // this instance owns it, remove the overlay, then set finished so delayed steps stop.
        if (pendingCapture != null && uiHandler != null) {
            uiHandler.removeCallbacks(pendingCapture);
        }
        // Clearing the launch statics here means a launch that comes after this activity closes is
        // not mistaken for a double tap on it.
        if (activeActivityRef != null && activeActivityRef.get() == this) {
            activeActivityRef = null;
            lastLaunchMillis = 0;
            lastWidgetId = -1;
        }

        removeOverlay();
        finished = true;
        if (uiHandler != null) {
            uiHandler.removeCallbacks(refreshTimeout);
        }
        // When a session was open, it is closed and restorePending is cleared, so the
        // broadcast-based restore below runs only when no session was open.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
            restorePending = false;
        }
        // Restore the widgets if the capture did not finish.
        try {
            // Both refreshes broadcast directly, because captureSession is already null at this
            // point.
            if (restorePending) {
                refreshWidgetProvider();
                Log.d(TAG, "Widget restored via provider refresh");
                // Refresh neighbors by host id so they render their non-marker state again.
                restoreCandidates();
                restorePending = false;
            }
        } catch (Exception e) {
            Log.w(TAG, "onDestroy restore failed", e);
        }
        if (blurThread != null) {
            // quitSafely still handles messages already due on the blur thread and drops delayed
            // ones that are not yet due.
            blurThread.quitSafely();
        }
        super.onDestroy();
    }

    /** Crops, blurs and saves one found neighbour, then restores it. */
    public final void bakeCandidate(Context context, Bitmap bitmap, int i, boolean bake) {
        ArrayList systemspecific = candidateComponents;
        Rect rect = candidateBounds[i];
        if (rect == null) return;
        int candidateId = (int) candidateIds.get(i);
        try {
            // The crop is clamped into the bitmap. For example, left -10 becomes 0 and the width
            // shrinks by 10, and a 300 px width starting at x 900 on a 1080 px bitmap is cut to 180.
            int x = Math.max(0, Math.min(rect.left, bitmap.getWidth() - 1));
            int y = Math.max(0, Math.min(rect.top, bitmap.getHeight() - 1));
            int w = Math.min(rect.right, bitmap.getWidth()) - x;
            int h = Math.min(rect.bottom, bitmap.getHeight()) - y;
            if (w <= 0 || h <= 0) {
                // Nothing to crop: just restore the widget.
                restoreWidget(candidateId, (ComponentName) systemspecific.get(i));
                return;
            }
            // With bake false, only the clamped rect, the host state and the CaptureDebt note are
            // stored, and no bitmap is created. With bake true, the unblurred crop is saved first,
            // then blurred at the neighbour's own corner radius, and the blurred bitmap is saved
            // when the blur returns one.
            if (bake) {
                Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
                WallpaperBlurHelper.saveCleanBitmap(context, candidateId, cropped);
                Bitmap us = WallpaperBlurHelper.blurBitmapFromConfig(
                        context, cropped, w, h, getRadiusForWidget(candidateId, context));
                if (us != null) WallpaperBlurHelper.saveBlurBitmap(context, candidateId, us);
            }
            saveWidgetRect(context, candidateId, new Rect(x, y, x + w, y + h));
            cacheHostState(candidateId);
            CaptureDebt.noteSeen(context, candidateId);
        } catch (Exception e) {
            Log.e(TAG, "processFoundCandidate " + candidateId + " failed", e);
        } finally {
            // The finally block restores the neighbour after success and after a failure alike.
            restoreWidget(candidateId, (ComponentName) systemspecific.get(i));
        }
    }

    /** Opens the capture session and paints this widget and its neighbours in marker colours. */
    public final void beginCapture(GlassAccessibilityService service) {
        if (finished) return;
        captureSession = WidgetCaptureUpdates.begin(this);
        // When no session can be opened yet, it tries again 200 ms later through WidgetConfigTask
        // in mode 1, and paints no markers.
        if (captureSession == null) {
            uiHandler.postDelayed(new WidgetConfigTask(this, service, 1), 200L);
            return;
        }
        FirstWidgetCoach.dismissCoachMark();
        // The 30 second refreshTimeout and restorePending are set as soon as a session exists, so
        // onDestroy still restores the widgets if the capture is abandoned.
        uiHandler.postDelayed(refreshTimeout, 30000L);
        restorePending = true;
        // This widget is registered with the session and painted as the marker before any
        // neighbours are searched.
        captureSession.prioritizeOnClose(widgetId);
        setWidgetToMarker();
        int[] colors = markerColors;
        // All neighbour state is reset, so a second capture in the same activity does not reuse
        // the previous neighbours.
        candidateIds.clear();
        candidateComponents.clear();
        candidateBounds = null;
        candidateStamped = null;
        scanIndex = 0;
        processedCount = 0;
        ArrayList<Boolean> squareFlags = new ArrayList<>();
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            List providers = installedProviders;
            if (providers == null) {
                providers = manager.getInstalledProvidersForPackage(getPackageName(), null);
            }
            if (providers != null) {
                ArrayList<int[]> found = new ArrayList<>();
                ArrayList<ComponentName> components = new ArrayList<>();
                // Only providers from this package are considered, using the cached ids per
                // provider when they exist. This widget's own id is skipped. Each entry keeps the
                // widget id and the index of its provider in components.
                for (AppWidgetProviderInfo info : (List<AppWidgetProviderInfo>) providers) {
                    if (info == null || info.provider == null
                            || !getPackageName().equals(info.provider.getPackageName())) {
                        continue;
                    }
                    int[] ids = (int[]) providerWidgetIds.get(info.provider);
                    if (ids == null) {
                        ids = manager.getAppWidgetIds(info.provider);
                    }
                    if (ids == null) continue;
                    components.add(info.provider);
                    int componentIndex = components.size() - 1;
                    for (int id : ids) {
                        if (id != widgetId) {
                            found.add(new int[]{id, componentIndex});
                        }
                    }
                }
                // Neighbours are sorted by CandidateComparator, and only as many as there are
                // marker colours get marked. Those after that limit stay unmarked in this pass.
                Collections.sort(found, new CandidateComparator(this, getApplicationContext()));
                if (found.size() > colors.length) {
                    Log.w(TAG, "More widgets (" + found.size() + ") than marker colours (" + colors.length
                            + ") \u2014 the last " + (found.size() - colors.length) + " wait for another pass");
                }
                for (int[] entry : found) {
                    int id = entry[0];
                    ComponentName component = components.get(entry[1]);
                    AppWidgetProviderInfo info = null;
                    // The provider info is looked up again to size the marker. An entry whose
                    // provider is no longer in the list is skipped without using a colour.
                    for (Object item : providers) {
                        AppWidgetProviderInfo candidate = (AppWidgetProviderInfo) item;
                        if (candidate != null && component.equals(candidate.provider)) {
                            info = candidate;
                            break;
                        }
                    }
                    if (info == null) continue;
                    // A neighbour's colour is its position in candidateIds, so the first one gets
                    // colors[0]. Its id is registered with the session for restoring before its
                    // marker is sent.
                    if (candidateIds.size() >= colors.length) break;
                    candidateIds.add(Integer.valueOf(id));
                    candidateComponents.add(info.provider);
                    if (captureSession != null) {
                        captureSession.restoreOnClose(id);
                    }
                    RemoteViews views = new RemoteViews(getPackageName(), R.layout.new_app_widget);
                    views.setInt(R.id.widget_root, "setBackgroundColor", colors[candidateIds.size() - 1]);
                    views.setViewVisibility(R.id.widget_blur_background, View.GONE);
                    views.setViewVisibility(R.id.widget_hint_text, View.GONE);
                    // Markers are sized like the widgets themselves. A saved square side sets both
                    // dimensions and flags the neighbour as square. Otherwise the rendered height,
                    // when known, sets the height only.
                    int sideDp = SquareWidgets.sideDp(getApplicationContext(), id, info.provider.getClassName());
                    boolean square;
                    if (sideDp > 0) {
                        views.setViewLayoutWidth(R.id.widget_root, sideDp, TypedValue.COMPLEX_UNIT_DIP);
                        views.setViewLayoutHeight(R.id.widget_root, sideDp, TypedValue.COMPLEX_UNIT_DIP);
                        square = true;
                    } else {
                        int renderedDp = getRenderedHeightDp(getApplicationContext(), id, info.provider.getClassName());
                        if (renderedDp > 0) {
                            views.setViewLayoutHeight(R.id.widget_root, renderedDp, TypedValue.COMPLEX_UNIT_DIP);
                        }
                        square = false;
                    }
                    squareFlags.add(Boolean.valueOf(square));
                    manager.updateAppWidget(id, views);
                }
                // Bounds start out all null, waiting to be filled when neighbours are found, and
                // the stamped flags copy the square flags in the same order. If marking throws
                // before this point, candidateBounds stays null, so bakeCandidates and
                // clearFoundCandidates do nothing, while restoreCandidates still covers the ids
                // already marked.
                candidateBounds = new Rect[candidateIds.size()];
                candidateStamped = new boolean[candidateIds.size()];
                for (int i = 0; i < squareFlags.size(); i++) {
                    candidateStamped[i] = squareFlags.get(i);
                }
                Log.d(TAG, "Cascade candidates marked: " + candidateIds.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "setCandidateMarkers failed", e);
        }
        Log.i(TAG, "CAPTURE start: widget=" + widgetId + " candidates=" + candidateIds.size()
                + " speculative=" + speculative + " dynamic=" + GlassMode.isDynamic(getApplicationContext()));
        markTiming("markers");
        // The next step, WidgetConfigTask in mode 2, runs 260 ms later on the main thread, after
        // the "markers" timing mark.
        uiHandler.postDelayed(new WidgetConfigTask(this, service, 2), 260L);
    }

    /** Clears the found neighbours' markers; neighbours not found are restored. */
    public final void clearFoundCandidates() {
        // A found neighbour becomes a transparent frame with its blur image cleared and shown, so
        // its marker colour is gone before the screenshot. A neighbour that was not found is
        // handed back to its provider.
        if (candidateBounds == null) return;
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            for (int i = 0; i < candidateIds.size(); i++) {
                if (candidateBounds[i] != null) {
                    RemoteViews views = new RemoteViews(getPackageName(), R.layout.new_app_widget);
                    views.setInt(R.id.widget_root, "setBackgroundColor", Color.TRANSPARENT);
                    views.setImageViewBitmap(R.id.widget_blur_background, null);
                    views.setViewVisibility(R.id.widget_blur_background, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_hint_text, View.GONE);
                    manager.updateAppWidget((Integer) candidateIds.get(i), views);
                } else {
                    restoreWidget((Integer) candidateIds.get(i), (ComponentName) candidateComponents.get(i));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "clearFoundCandidates failed", e);
        }
    }

    /** Makes the widget fully transparent so the screenshot shows only the wallpaper. */
    public final void clearWidgetCompletely() {
        // Uses the same transparent layout as clearFoundCandidates, applied to this widget, plus
        // square sizing. A widget that is not square takes its height from ResponsiveHeights when
        // that reports a positive value.
        try {
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.new_app_widget);
            int heightDp = 0;
            views.setInt(R.id.widget_root, "setBackgroundColor", Color.TRANSPARENT);
            views.setImageViewBitmap(R.id.widget_blur_background, null);
            views.setViewVisibility(R.id.widget_blur_background, View.VISIBLE);
            views.setViewVisibility(R.id.widget_hint_text, View.GONE);
            int side = getSquareSide();
            if (side > 0) {
                views.setViewLayoutWidth(R.id.widget_root, side, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.widget_root, side, TypedValue.COMPLEX_UNIT_DIP);
            }
            try {
                AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
                if (info != null && info.provider != null) {
                    heightDp = ResponsiveHeights.heightDp(getApplicationContext(), widgetId, info.provider.getClassName());
                }
            } catch (Exception ignored) {
            }
            if (side <= 0 && heightDp > 0) {
                views.setViewLayoutHeight(R.id.widget_root, heightDp, TypedValue.COMPLEX_UNIT_DIP);
            }
            AppWidgetManager.getInstance(this).updateAppWidget(widgetId, views);
            Log.d(TAG, "Widget cleared for clean screenshot".concat(side > 0 ? " (square: " + side + "dp)" : ""));
        } catch (Exception e) {
            Log.e(TAG, "clearWidgetCompletely failed", e);
        }
    }
}
