package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.apps.OpenSetting;
import com.renroza.liquidglass.widgets.componants.apps.OpenSnapchat;
import com.renroza.liquidglass.widgets.componants.apps.OpenSpotify;
import com.renroza.liquidglass.widgets.componants.apps.OpenTelegram;
import com.renroza.liquidglass.widgets.componants.apps.OpenThreads;
import com.renroza.liquidglass.widgets.componants.apps.OpenTikTok;
import com.renroza.liquidglass.widgets.componants.apps.OpenVLC;
import com.renroza.liquidglass.widgets.componants.apps.OpenWhatsapp;
import com.renroza.liquidglass.widgets.componants.apps.OpenX;
import com.renroza.liquidglass.widgets.componants.apps.OpenYoutube;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenSettingR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenSnapchatR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenSpotifyR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenTelegramR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenThreadsR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenTikTokR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenVLCR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenWhatsappR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenXR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenYoutubeR;
import com.renroza.liquidglass.widgets.componants.calender.OvalCalender2R;
import com.renroza.liquidglass.widgets.componants.calender.OvalCalender3R;
import com.renroza.liquidglass.widgets.componants.calender.OvalCalenderR;
import com.renroza.liquidglass.widgets.componants.creative.OwnerNameWidget;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustom;
import com.renroza.liquidglass.widgets.componants.photos.PhotoCustomDuplicate;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeLarge;
import com.renroza.liquidglass.widgets.componants.photos_res.PersonalizationWidgeOval;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveLargeR;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * A Runnable that carries everything needed for one hint update in final fields set by the
 * constructor; run reads only these fields and shares no other state.
 */
public final class WidgetHintUpdater7 implements Runnable {
    /**
     * Picks the branch in run. The values 0 to 28 each have a case, and anything else, including
     * negatives, takes the default branch. For example, kind 12 calls showVlcHint, while kind 29
     * or -1 renders the photo love layout.
     */
    public final int kind;
    /**
     * Supplies the package name for every RemoteViews, the AppWidgetManager instance, and the
     * component for each WidgetConfigureActivity intent. It is also handed to every helper and
     * widget class called here.
     */
    public final Context context;
    /**
     * h, like x, y and w, is only read to pass along unchanged to
     * WallpaperBlurHelper.getBlurredWallpaperFromConfig. No code in this class checks or scales
     * these values.
     */
    public final int h;
    /**
     * Each branch quits this thread in its finally block. HandlerThread.quitSafely lets messages
     * already due finish and then stops the looper, so anything posted to it afterwards is not
     * delivered.
     */
    public final HandlerThread thread;
    public final int w;
    /**
     * Used in three ways: it names the widget that WidgetCaptureUpdates.update redraws, it travels
     * as the "appWidgetId" extra to the configure screen, and it is passed to
     * WidgetTapIntents.getActivity and the widgets' own edit-intent builders.
     */
    public final int widgetId;
    public final int x;
    public final int y;

    /**
     * Copies all eight arguments into fields as given, with no checks. The parameter order
     * (context, x, y, w, h, widgetId, thread, kind) differs from the field order, so callers must
     * pass kind last and the thread just before it.
     */
    public WidgetHintUpdater7(Context context, int x, int y, int w, int h, int widgetId, HandlerThread handlerThread, int kind) {
        this.kind = kind;
        this.context = context;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.widgetId = widgetId;
        this.thread = handlerThread;
    }

    /**
     * Handles kind 5, the "_r" Spotify layout. Unlike the "_you" variant in case 4 of run, it does
     * no IconSquare sizing and binds the tap to test_patan rather than square_box. Its launch
     * intent comes from OpenSpotifyR.buildLaunchIntent.
     */
    private final void showSpotifyHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        // Reading the marker makes sure the widget class is initialized.
        int initMarker = OpenSpotifyR.defaultValue;
        try {
            // A null bitmap is allowed and simply leaves the layout's own background in place. Any
            // exception the helper throws lands in the catch below, so no update is sent for this
            // widget.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_spotify_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.spotify, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // A tap does not open Spotify directly. It opens WidgetConfigureActivity with the
            // widget id, reconfigure set to true, the Spotify launch intent under
            // "single_tap_action" and a label under "action_label", so that screen gets both the
            // action to perform and its caption.
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", OpenSpotifyR.buildLaunchIntent(context));
            intent.putExtra("action_label", "Open Spotify");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT keeps any matching PendingIntent that already exists but
            // replaces its extras with these, so a changed action or label reaches it.
            // FLAG_MUTABLE states mutability, which Android 12 and later require every
            // PendingIntent to declare.
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // test_patan is the click target in the "_r" layouts; the "_you" layouts use
            // square_box instead.
            remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
            // bindDialogOnly receives the same PendingIntent, so whatever targets it binds lead to
            // the same configure screen as test_patan.
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            // The update is the last step of the try block. Any exception before it means this
            // widget keeps whatever views it showed before.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenSpotifyR", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            // Only Exception is caught, so an Error passes out of this method; the finally block
            // still quits the thread on the way out.
            Log.e("OpenSpotifyR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 6, the "_you" Telegram layout. It sizes the icon square from a per-widget side
     * and binds the tap to square_box, taking its launch intent from
     * OpenTelegram.getOpenAppIntent.
     */
    private final void showTelegramHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenTelegram.DEFAULT_INDEX;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            // Telegram's "_you" layout is inflated here. The hide and show calls below must use
            // ids that exist in this layout; RemoteViews applies them when the host renders the
            // views, not at this point.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_telegram_you);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.telegram, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // The side is read once and used twice, for the views and for the intent extras, so
            // the square drawn on screen and the value the configure screen receives are the same
            // number.
            int sideDp = IconSquare.sideDp(context, widgetId);
            IconSquare.apply(remoteViews, sideDp);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            // IconSquare.putExtras adds the side to the outer configure intent after the base
            // extras and before the launch action. The order among putExtra calls does not matter
            // unless keys collide.
            IconSquare.putExtras(intent, sideDp);
            intent.putExtra("single_tap_action", OpenTelegram.getOpenAppIntent(context));
            intent.putExtra("action_label", "Open Telegram");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // square_box is the tap target in "_you" layouts; the configure screen opens from
            // there, and bindDialogOnly below reuses the same PendingIntent.
            remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenTelegram", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenTelegram", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 7, the "_r" Telegram layout, using OpenTelegramR.buildLaunchIntent. There is no
     * IconSquare step, so neither the views nor the configure intent carry a side value.
     */
    private final void showTelegramRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenTelegramR.defaultValue;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_telegram_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // The same view id, telegram, is hidden in both Telegram layouts, so either layout can
            // take the icon-to-hint swap with the same call.
            remoteViews.setViewVisibility(R.id.telegram, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", OpenTelegramR.buildLaunchIntent(context));
            intent.putExtra("action_label", "Open Telegram");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // As in the other "_r" methods, test_patan is the tap target, and bindDialogOnly gets
            // the same PendingIntent next.
            remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenTelegramR", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenTelegramR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 8, the "_you" Threads layout. It applies IconSquare sizing, binds square_box,
     * and takes its launch intent from OpenThreads.getOpenAppIntent.
     */
    private final void showThreadsHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenThreads.DEFAULT_INDEX;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_threads_you);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.threads, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // sideDp depends on the widget id, so two Threads widgets of different sizes each get
            // their own side here and in the extras.
            int sideDp = IconSquare.sideDp(context, widgetId);
            IconSquare.apply(remoteViews, sideDp);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            IconSquare.putExtras(intent, sideDp);
            // Whatever OpenThreads.getOpenAppIntent returns is stored as the nested intent under
            // "single_tap_action"; the configure screen reads it from there.
            intent.putExtra("single_tap_action", OpenThreads.getOpenAppIntent(context));
            intent.putExtra("action_label", "Open Threads");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenThreads", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenThreads", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 9, the "_r" Threads layout. Its launch intent comes from
     * OpenThreadsR.getThreadsLaunchIntent and the tap goes to test_patan, with no icon sizing.
     */
    private final void showThreadsRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenThreadsR.threadsDefault;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_threads_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Both Threads layouts hide the same id, threads, before showing battery_hint_text.
            remoteViews.setViewVisibility(R.id.threads, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", OpenThreadsR.getThreadsLaunchIntent(context));
            intent.putExtra("action_label", "Open Threads");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenThreadsR", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenThreadsR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 10, the "_you" TikTok layout: IconSquare sizing, a square_box tap, and a launch
     * intent from OpenTikTok.getTikTokLaunchIntent.
     */
    private final void showTikTokHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenTikTok.DEFAULT_VALUE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_tik_tok_you);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.tiktok, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // The side is computed before the configure intent is built because both
            // IconSquare.apply and IconSquare.putExtras need it.
            int sideDp = IconSquare.sideDp(context, widgetId);
            IconSquare.apply(remoteViews, sideDp);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            IconSquare.putExtras(intent, sideDp);
            intent.putExtra("single_tap_action", OpenTikTok.getTikTokLaunchIntent(context));
            // The label "Open TikTok" travels as "action_label" beside the nested launch intent.
            // The two extras together describe the single-tap action to the configure screen.
            intent.putExtra("action_label", "Open TikTok");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenTikTok", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenTikTok", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 11, the "_r" TikTok layout: no icon sizing, a test_patan tap, and a launch
     * intent from OpenTikTokR.getTikTokLaunchIntent.
     */
    private final void showTikTokRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenTikTokR.tikTokDefault;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_tik_tok_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.tiktok, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            // The launch intent comes from OpenTikTokR here, not OpenTikTok, so each layout keeps
            // using its own widget class's intent builder.
            intent.putExtra("single_tap_action", OpenTikTokR.getTikTokLaunchIntent(context));
            intent.putExtra("action_label", "Open TikTok");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenTikTokR", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenTikTokR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 12, the "_you" VLC layout: IconSquare sizing, a square_box tap, and a launch
     * intent from OpenVLC.getVlcLaunchIntent.
     */
    private final void showVlcHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenVLC.DEFAULT_VALUE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_v_l_c_you);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // vlc is the icon view hidden in the VLC layouts; battery_hint_text then takes its
            // place.
            remoteViews.setViewVisibility(R.id.vlc, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            int sideDp = IconSquare.sideDp(context, widgetId);
            IconSquare.apply(remoteViews, sideDp);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            IconSquare.putExtras(intent, sideDp);
            intent.putExtra("single_tap_action", OpenVLC.getVlcLaunchIntent(context));
            intent.putExtra("action_label", "Open VLC");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // WidgetTapIntents.getActivity receives the widget id along with the intent and the
            // flags. The PendingIntent it returns is shared by the click binding and
            // bindDialogOnly.
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenVLC", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenVLC", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 13, the "_r" VLC layout: a launch intent from OpenVLCR.getVlcLaunchIntent and a
     * test_patan tap, with no icon sizing.
     */
    private final void showVlcRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenVLCR.vlcDefault;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            // The "_r" layout inflated here must define test_patan and battery_hint_text, since
            // the calls below target those ids.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_v_l_c_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.vlc, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", OpenVLCR.getVlcLaunchIntent(context));
            intent.putExtra("action_label", "Open VLC");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenVLCR", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenVLCR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 14, the "_you" WhatsApp layout: IconSquare sizing, a square_box tap, and a
     * launch intent from OpenWhatsapp.getWhatsappLaunchIntent.
     */
    private final void showWhatsappHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenWhatsapp.DEFAULT_VALUE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_whatsapp_you);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.whatsapp, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // sideDp is read inside the try, so an exception from IconSquare is logged by the
            // catch below and the widget is not updated.
            int sideDp = IconSquare.sideDp(context, widgetId);
            IconSquare.apply(remoteViews, sideDp);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            IconSquare.putExtras(intent, sideDp);
            intent.putExtra("single_tap_action", OpenWhatsapp.getWhatsappLaunchIntent(context));
            intent.putExtra("action_label", "Open WhatsApp");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenWhatsapp", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenWhatsapp", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 15, the "_r" WhatsApp layout: a launch intent from
     * OpenWhatsappR.createWhatsappLaunchIntent and a test_patan tap.
     */
    private final void showWhatsappRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenWhatsappR.DEFAULT_INDEX;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_whatsapp_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // whatsapp is the id hidden in both WhatsApp layouts.
            remoteViews.setViewVisibility(R.id.whatsapp, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", OpenWhatsappR.createWhatsappLaunchIntent(context));
            intent.putExtra("action_label", "Open WhatsApp");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenWhatsappR", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenWhatsappR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 16, the "_you" X layout: IconSquare sizing, a square_box tap, and a launch
     * intent from OpenX.getTwitterLaunchIntent.
     */
    private final void showXHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenX.defaultValue;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_x_you);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // The icon view in the X layouts has the id x, which is unrelated to the x coordinate
            // field of this class.
            remoteViews.setViewVisibility(R.id.x, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            int sideDp = IconSquare.sideDp(context, widgetId);
            IconSquare.apply(remoteViews, sideDp);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            IconSquare.putExtras(intent, sideDp);
            intent.putExtra("single_tap_action", OpenX.getTwitterLaunchIntent(context));
            intent.putExtra("action_label", "Open X");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenX", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenX", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 17, the "_r" X layout: a launch intent from OpenXR.createXLaunchIntent and a
     * test_patan tap.
     */
    private final void showXRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenXR.DEFAULT_INDEX;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            // open_x_r uses the same icon id, x, as open_x_you, so the hide call matches the
            // "_you" variant.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_x_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.x, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", OpenXR.createXLaunchIntent(context));
            intent.putExtra("action_label", "Open X");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenXR", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenXR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 18, the "_you" YouTube layout: IconSquare sizing, a square_box tap, and a
     * launch intent from OpenYoutube.getYoutubeLaunchIntent.
     */
    private final void showYoutubeHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenYoutube.defaultValue;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_youtube_you);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.youtube, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // The side comes from the stored configuration for this widget id. The same value
            // sizes the square and goes into the configure intent.
            int sideDp = IconSquare.sideDp(context, widgetId);
            IconSquare.apply(remoteViews, sideDp);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            IconSquare.putExtras(intent, sideDp);
            intent.putExtra("single_tap_action", OpenYoutube.getYoutubeLaunchIntent(context));
            intent.putExtra("action_label", "Open YouTube");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenYoutube", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenYoutube", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 19, the "_r" YouTube layout: a launch intent from
     * OpenYoutubeR.createYoutubeLaunchIntent and a test_patan tap.
     */
    private final void showYoutubeRHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        int initMarker = OpenYoutubeR.DEFAULT_INDEX;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_youtube_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // youtube is hidden in both YouTube layouts before battery_hint_text is shown.
            remoteViews.setViewVisibility(R.id.youtube, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", OpenYoutubeR.createYoutubeLaunchIntent(context));
            intent.putExtra("action_label", "Open YouTube");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
            AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OpenYoutubeR", "widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenYoutubeR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 20, the second oval calendar layout. Unlike the app methods, it passes a
     * per-widget radius to the blur helper, hides four date views, sends no action label, and
     * binds only date_layout_bg with no bindDialogOnly call.
     */
    private final void showOvalCalender2Hint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        CalendarLaunchSpec calendarLaunchSpec = OvalCalender2R.dateChangeReceiver;
        try {
            // The extra argument is the radius that WidgetConfigureActivity.getRadiusForWidget
            // reads for this widget, so the backdrop is made with the widget's own radius instead
            // of the five-argument default.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.oval_calender2_r);
            // Unlike the app methods, a non-null bitmap does not change background_image
            // visibility here, so whether that view shows depends on the layout itself.
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // date_bg, month, day and date are the four views that make up the date face; all are
            // hidden so only the hint text shows.
            remoteViews.setViewVisibility(R.id.date_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.month, View.GONE);
            remoteViews.setViewVisibility(R.id.day, View.GONE);
            remoteViews.setViewVisibility(R.id.date, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            // The calendar intent from CalendarIntentHelper is nested as the single-tap action. No
            // "action_label" extra is added, unlike the app methods.
            intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The PendingIntent is built inline and bound to date_layout_bg only; nothing else in
            // this layout gets a click target here.
            remoteViews.setOnClickPendingIntent(R.id.date_layout_bg, WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OvalCalender2R", "Analog Date widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OvalCalender2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 21, the third oval calendar layout. Its steps match showOvalCalender2Hint, with
     * the oval_calender3_r layout and its own log tag.
     */
    private final void showOvalCalender3Hint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        CalendarLaunchSpec calendarLaunchSpec = OvalCalender3R.dateChangeReceiver;
        try {
            // The backdrop uses the radius stored for this widget id, the same way
            // showOvalCalender2Hint does.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.oval_calender3_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // The four date views are hidden one by one; leaving any out would show it above the
            // hint text.
            remoteViews.setViewVisibility(R.id.date_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.month, View.GONE);
            remoteViews.setViewVisibility(R.id.day, View.GONE);
            remoteViews.setViewVisibility(R.id.date, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews.setOnClickPendingIntent(R.id.date_layout_bg, WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OvalCalender3R", "Analog Date widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OvalCalender3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 22, the first oval calendar layout, with the same steps as the other two
     * calendar methods on oval_calender_r.
     */
    private final void showOvalCalenderHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        CalendarLaunchSpec calendarLaunchSpec = OvalCalenderR.dateChangeReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.oval_calender_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.date_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.month, View.GONE);
            remoteViews.setViewVisibility(R.id.day, View.GONE);
            remoteViews.setViewVisibility(R.id.date, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            // The nested calendar intent is built fresh on each call, and FLAG_UPDATE_CURRENT
            // below puts it into the existing PendingIntent.
            intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews.setOnClickPendingIntent(R.id.date_layout_bg, WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("OvalCalenderR", "Analog Date widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OvalCalenderR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 24, the large personalization layout. It delegates content hiding and the tap
     * intent to PersonalizationWidgeLarge and never goes through WidgetConfigureActivity.
     */
    private final void showPersonalizationLargeHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        PersonalizationSpec personalizationSpec = PersonalizationWidgeLarge.timeTickReceiver;
        try {
            // The five-argument blur call is used here, so no per-widget radius is applied, unlike
            // the calendar kinds.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.personalization_widge_large);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // hideContent decides which views disappear; this method adds no visibility calls of
            // its own, not even for a hint view.
            PersonalizationWidgeLarge.hideContent(remoteViews);
            // photo_name_hint_text gets the click target, and the PendingIntent comes straight
            // from PersonalizationWidgeLarge.buildEditPhotoIntent.
            remoteViews.setOnClickPendingIntent(R.id.photo_name_hint_text, PersonalizationWidgeLarge.buildEditPhotoIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("PersonalizationWidgeLargeTikdi", "PersonalizationWidgeLarge widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("PersonalizationWidgeLargeTikdi", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 25, the oval personalization layout. It follows showPersonalizationLargeHint
     * but calls PersonalizationWidgeOval's hideContentViews and createEditPendingIntent.
     */
    private final void showPersonalizationOvalHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        PersonalizationSpec personalizationSpec = PersonalizationWidgeOval.timeTickReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.personalization_widge_oval);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            PersonalizationWidgeOval.hideContentViews(remoteViews);
            // Note the argument order, widget id first and then context, which also holds for the
            // other widget-class intent builders in this class.
            remoteViews.setOnClickPendingIntent(R.id.photo_name_hint_text, PersonalizationWidgeOval.createEditPendingIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("PersonalizationWidgeOvalTikdi", "PersonalizationWidgeOval widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("PersonalizationWidgeOvalTikdi", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 26, the photo_circle_you layout. It hides the image and the name and reveals
     * mobile_data_hint_text, not battery_hint_text.
     */
    private final void showPhotoCustomHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        CalendarLaunchSpec calendarLaunchSpec = PhotoCustom.unlockReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Both widgetImage and widgetNameText are hidden; showPhotoCustomDuplicateHint hides
            // only widgetImage.
            remoteViews.setViewVisibility(R.id.widgetImage, View.GONE);
            remoteViews.setViewVisibility(R.id.widgetNameText, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The click goes on photo_circle with PhotoCustom's edit PendingIntent, so a tap opens
            // that widget's edit flow directly.
            remoteViews.setOnClickPendingIntent(R.id.photo_circle, PhotoCustom.createEditPendingIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("PhotoCircle", "PhotoCustom widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("PhotoCircle", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 27, the photo_custom_duplicate layout. It hides widgetImage, shows
     * mobile_data_hint_text and binds photo_circle_main to PhotoCustomDuplicate's edit intent.
     */
    private final void showPhotoCustomDuplicateHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        CalendarLaunchSpec calendarLaunchSpec = PhotoCustomDuplicate.unlockReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.photo_custom_duplicate);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.widgetImage, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.photo_circle_main, PhotoCustomDuplicate.buildEditPendingIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            // The tag and message wording match showPhotoCustomHint; only the widget id in the
            // message tells the two apart.
            Log.d("PhotoCircle", "PhotoCustom widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("PhotoCircle", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Handles kind 28, the photo_custom_rounded layout. It is the only private method with no
     * static marker read before its try block, and it takes its edit intent from PhotoCircleWidget
     * by fully qualified name.
     */
    private final void showPhotoCustomRoundedHint() {
        Context context = this.context;
        int x = this.x;
        int y = this.y;
        int w = this.w;
        int h = this.h;
        int widgetId = this.widgetId;
        HandlerThread handlerThread = this.thread;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.photo_custom_rounded);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // The view ids match the duplicate layout (widgetImage, mobile_data_hint_text,
            // photo_circle_main), so the steps mirror showPhotoCustomDuplicateHint.
            remoteViews.setViewVisibility(R.id.widgetImage, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // PhotoCircleWidget.createEditPendingIntent supplies the tap action for this layout;
            // no WidgetConfigureActivity intent is built here.
            remoteViews.setOnClickPendingIntent(R.id.photo_circle_main, com.renroza.liquidglass.widgets.componants.photos.PhotoCircleWidget.createEditPendingIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("PhotoCircle", "PhotoCustomRounded widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("PhotoCircle", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // These locals copy the fields for the inline cases; the private methods read the fields
        // again themselves.
        int x = this.x;
        int h = this.h;
        int y = this.y;
        int kind = this.kind;
        HandlerThread handlerThread = this.thread;
        Context context = this.context;
        int w = this.w;
        int widgetId = this.widgetId;
        // Each case ends in return, either directly or from its try and catch blocks, so no case
        // falls through into the next one.
        switch (kind) {
            case 0:
                // Reading the marker makes sure the widget class is initialized.
                int settingInit = OpenSetting.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_setting_you);
                    if (blurredWallpaperFromConfig != null) {
                        // Only a non-null backdrop makes background_image visible.
                        // With null, the view keeps the visibility and image its
                        // layout gives it.
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // The app icon is hidden and battery_hint_text is shown in its
                    // place.
                    remoteViews.setViewVisibility(R.id.settings, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    // The side is read before the configure intent exists because it feeds both
                    // the views and the extras.
                    int sideDp = IconSquare.sideDp(context, widgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", widgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // The action string is the platform's Settings.ACTION_SETTINGS value, which
                    // opens the main system Settings screen.
                    Intent settingsIntent = new Intent("android.settings.SETTINGS");
                    // The stored intent needs its own FLAG_ACTIVITY_NEW_TASK. The setFlags call
                    // below applies only to the outer
                    // WidgetConfigureActivity intent, not to this nested one.
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("single_tap_action", settingsIntent);
                    intent.putExtra("action_label", "Open Settings");
                    // setFlags replaces every flag on the intent. NEW_TASK lets a non-activity
                    // context start the screen.
                    // CLEAR_TOP closes activities above an existing WidgetConfigureActivity in the
                    // task instead of stacking another one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // WidgetTapIntents.getActivity gets the widget id and the flag pair used
                    // everywhere in this class. The result is shared by square_box and
                    // bindDialogOnly.
                    PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("OpenSetting", "widget " + widgetId + ": update hint shown");
                    // A return inside try still runs the finally block, so the thread is quit
                    // before run exits. These returns are also what stop control from falling into
                    // case 1.
                    return;
                } catch (Exception e) {
                    Log.e("OpenSetting", "showUpdateHint failed: " + e.getMessage(), e);
                    // The catch returns as well, which keeps a failure from falling through into
                    // case 1 after the log line.
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            // Case 1 is the Settings "_r" layout. It matches case 0 except that it has no
            // IconSquare step and binds test_patan.
            case 1:
                int settingRInit = OpenSettingR.DEFAULT_FLAG;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_setting_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.settings, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", widgetId);
                    intent.putExtra("reconfigure", true);
                    // The settings intent is rebuilt here rather than shared with case 0; each
                    // case needs its own NEW_TASK flag added for the same reason given in case 0.
                    Intent settingsIntent = new Intent("android.settings.SETTINGS");
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("single_tap_action", settingsIntent);
                    intent.putExtra("action_label", "Open Settings");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("OpenSettingR", "widget " + widgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenSettingR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            // Case 2 is the Snapchat "_you" layout: IconSquare sizing, a square_box tap, and
            // OpenSnapchat.buildLaunchIntent.
            case 2:
                int snapchatInit = OpenSnapchat.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_snapchat_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.snapchat, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, widgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", widgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // The nested launch intent comes from OpenSnapchat, not OpenSnapchatR,
                    // matching this case's "_you" layout.
                    intent.putExtra("single_tap_action", OpenSnapchat.buildLaunchIntent(context));
                    intent.putExtra("action_label", "Open Snapchat");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("OpenSnapchat", "widget " + widgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenSnapchat", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            // Case 3 is the Snapchat "_r" layout: OpenSnapchatR.buildLaunchIntent and a test_patan
            // tap, with no icon sizing.
            case 3:
                int snapchatRInit = OpenSnapchatR.defaultValue;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_snapchat_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.snapchat, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", widgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", OpenSnapchatR.buildLaunchIntent(context));
                    intent.putExtra("action_label", "Open Snapchat");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // test_patan is the tap target because this case uses the "_r" layout.
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("OpenSnapchatR", "widget " + widgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenSnapchatR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            // Case 4 is the Spotify "_you" layout. Its "_r" counterpart is kind 5, handled by
            // showSpotifyHint, so the two Spotify layouts are split between inline code and a
            // method.
            case 4:
                int spotifyInit = OpenSpotify.DEFAULT_INDEX;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_spotify_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.spotify, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, widgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", widgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // Spotify's "_you" launch intent comes from OpenSpotify.getOpenAppIntent,
                    // while the "_r" method uses OpenSpotifyR.buildLaunchIntent.
                    intent.putExtra("single_tap_action", OpenSpotify.getOpenAppIntent(context));
                    intent.putExtra("action_label", "Open Spotify");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("OpenSpotify", "widget " + widgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenSpotify", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            // From here on, most cases hand off to a private method. Each of those methods has its
            // own finally that quits the thread, so run adds no cleanup of its own for them.
            case 5:
                showSpotifyHint();
                return;
            case 6:
                showTelegramHint();
                return;
            case 7:
                showTelegramRHint();
                return;
            case 8:
                showThreadsHint();
                return;
            case 9:
                showThreadsRHint();
                return;
            case 10:
                showTikTokHint();
                return;
            case 11:
                showTikTokRHint();
                return;
            case 12:
                showVlcHint();
                return;
            case 13:
                showVlcRHint();
                return;
            case 14:
                showWhatsappHint();
                return;
            case 15:
                showWhatsappRHint();
                return;
            case 16:
                showXHint();
                return;
            case 17:
                showXRHint();
                return;
            case 18:
                showYoutubeHint();
                return;
            case 19:
                showYoutubeRHint();
                return;
            // Kinds 20 to 22 are the three calendar layouts, the only private methods that pass a
            // per-widget radius to the blur helper.
            case 20:
                showOvalCalender2Hint();
                return;
            case 21:
                showOvalCalender3Hint();
                return;
            case 22:
                showOvalCalenderHint();
                return;
            // Case 23 is the owner name layout. Like the calendar methods it uses the radius-aware
            // blur call, and it hides ownerNamem to reveal battery_hint_text.
            case 23:
                CalendarLaunchSpec calendarLaunchSpec = OwnerNameWidget.batteryDateReceiver;
                try {
                    // getRadiusForWidget is evaluated as an argument inside the try, so a failure
                    // there is logged by this case's catch.
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.owner_name_widget);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.ownerNamem, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    // widget_layout is the tap target, and
                    // OwnerNameWidget.buildConfigurePendingIntent supplies the PendingIntent, so
                    // this case never builds a WidgetConfigureActivity intent itself.
                    remoteViews.setOnClickPendingIntent(R.id.widget_layout, OwnerNameWidget.buildConfigurePendingIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("OwnerNameWidgetTAG", "Owner name widget " + widgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OwnerNameWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            // Kinds 24 to 28 are the personalization and photo layouts; each delegates to a method
            // that uses its widget class's own edit intent.
            case 24:
                showPersonalizationLargeHint();
                return;
            case 25:
                showPersonalizationOvalHint();
                return;
            case 26:
                showPhotoCustomHint();
                return;
            case 27:
                showPhotoCustomDuplicateHint();
                return;
            case 28:
                showPhotoCustomRoundedHint();
                return;
            // The default branch handles every kind the switch does not list. For example, 29, 100
            // and -1 all render the photo love layout rather than failing.
            default:
                int photoLoveInit = PhotoLoveLargeR.INITIAL_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, x, y, w, h);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.photo_love_large_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // widgetImage1, widgetImage2 and heart_icon together make up the photo love
                    // content; all three are hidden before the hint is shown.
                    remoteViews.setViewVisibility(R.id.widgetImage1, View.GONE);
                    remoteViews.setViewVisibility(R.id.widgetImage2, View.GONE);
                    remoteViews.setViewVisibility(R.id.heart_icon, View.GONE);
                    remoteViews.setViewVisibility(R.id.photo_love_hint_text, View.VISIBLE);
                    // photo_love_hint_text is both the revealed hint and the click target, using
                    // PhotoLoveLargeR.createEditIntent for this widget id.
                    remoteViews.setOnClickPendingIntent(R.id.photo_love_hint_text, PhotoLoveLargeR.createEditIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("PhotoLoveLargeR", "PhotoLoveLargeR widget " + widgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("PhotoLoveLargeR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // The default branch quits the thread like every other branch, so no kind
                    // value leaves the thread running after a normal finish or a caught failure.
                    handlerThread.quitSafely();
                }
        }
    }
}
