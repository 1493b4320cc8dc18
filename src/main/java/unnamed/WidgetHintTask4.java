package unnamed;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.SocialIconsActivity;
import com.renroza.liquidglass.widgets.activities.SocialIconsActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.creative.SpeedTestWidget;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidget;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidget2;
import com.renroza.liquidglass.widgets.componants.custom.SocialIconsWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou5R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou6;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou6R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou7;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou7R;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget3;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidget3R;
import com.renroza.liquidglass.widgets.componants.pedometer.SleepQualityWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLarge;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterBarR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval3R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMini;
import com.renroza.liquidglass.widgets.componants.small_system.SoundModeWidgetSquare;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidget2;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidgetSquareR;
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidgetVertical;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Shows the update hint of one widget kind over a blurred wallpaper background,
 * then stops the worker thread it runs on.
 */
public final class WidgetHintTask4 implements Runnable {
    /**
     * Selects which widget's hint is drawn. Values 0 to 28 map to specific layouts in run(). Any
     * other value, including negatives, falls to the default branch and draws the mini step
     * counter hint.
     */
    public final int kind;
    public final Context context;
    public final int blurX;
    public final int blurY;
    public final int blurWidth;
    public final int blurHeight;
    public final int appWidgetId;
    /**
     * Every branch calls quitSafely on this thread when it finishes. Messages on its queue that
     * are already due are still delivered before the looper stops, but delayed messages are
     * dropped. Nothing else should be scheduled on this worker after this runnable.
     */
    public final HandlerThread worker;

    /**
     * The four bg values give the wallpaper region to blur behind the widget and are stored
     * unchanged. Both constructors leave the runnable in the same state.
     */
    public WidgetHintTask4(Context context, int bgX, int bgY, int bgW, int bgH, int appWidgetId, int svcFirstId, HandlerThread worker, int kind) {
        this.kind = kind;
        this.context = context;
        this.blurX = bgX; this.blurY = bgY; this.blurWidth = bgW; this.blurHeight = bgH;
        this.appWidgetId = appWidgetId;
        this.worker = worker;
    }

    public WidgetHintTask4(Context context, int bgX, int bgY, int bgW, int bgH, int appWidgetId, HandlerThread worker, int kind) {
        this.kind = kind;
        this.context = context;
        this.blurX = bgX; this.blurY = bgY; this.blurWidth = bgW; this.blurHeight = bgH;
        this.appWidgetId = appWidgetId;
        this.worker = worker;
    }

    /**
     * Run for kind 9. It uses the same layout as case 8 but takes the hint and configure intent
     * from SleepQualityWidget3R.
     */
    private void updateSleepQualityWidget3() {
        try {
            // The blur radius is looked up per appWidgetId, so this kind follows the radius stored
            // for that widget instance. The sound mode, step counter and clock kinds use the
            // five-argument overload and pass no radius.
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight, WidgetConfigureActivity.getRadiusForWidget(this.appWidgetId, this.context));
            // A fresh RemoteViews starts from the layout's XML defaults. It carries only the
            // changes made below, so every content view the hint should cover must be hidden here
            // explicitly.
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.sleep_quality_widget3_r);
            // A null bitmap is not treated as a failure. The background view keeps whatever the
            // layout defines, and the hint is still pushed.
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }
            SleepQualityWidget3R.hideProgressViews(views);
            PendingIntent configPi = SleepQualityWidget3R.buildConfigurePendingIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.sleep3_hint_text, configPi);
            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("SleepQualityWidget3R", "SleepQualityWidget3R widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SleepQualityWidget3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // This runs on success, after a caught Exception, and also when an Error escapes the
            // catch. The worker's looper is therefore always told to stop after one hint. A quit
            // HandlerThread cannot be started again, so every instance of this runnable needs a
            // fresh worker.
            this.worker.quitSafely();
        }
    }

    /**
     * Run for kind 10. The hint text opens the intent from
     * SleepQualityWidgetR.buildHealthAppIntent.
     */
    private void updateSleepQualityWidgetR() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight, WidgetConfigureActivity.getRadiusForWidget(this.appWidgetId, this.context));
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.sleep_quality_widget_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }
            views.setViewVisibility(R.id.sleep_text, GONE);
            views.setViewVisibility(R.id.sleepTime, GONE);
            views.setViewVisibility(R.id.deepSleepTime, GONE);
            views.setViewVisibility(R.id.sleep_hint_text, VISIBLE);
            PendingIntent healthPi = SleepQualityWidgetR.buildHealthAppIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.sleep_hint_text, healthPi);
            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("SleepQualityWidgetR", "SleepQualityWidgetR widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SleepQualityWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    /**
     * Run for kind 11. It hides the icon grid and makes the whole widget open the configure screen
     * with the icon picker attached.
     */
    private void updateSocialIconsWidget() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight, WidgetConfigureActivity.getRadiusForWidget(this.appWidgetId, this.context));
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.social_icons_widget);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            // All eight icon slots and the four_dot view are hidden, so only the hint text remains
            // over the blurred background.
            views.setViewVisibility(R.id.four_dot, GONE);
            views.setViewVisibility(R.id.fd_1, GONE);
            views.setViewVisibility(R.id.fd_2, GONE);
            views.setViewVisibility(R.id.fd_3, GONE);
            views.setViewVisibility(R.id.fd_4, GONE);
            views.setViewVisibility(R.id.fd_5, GONE);
            views.setViewVisibility(R.id.fd_6, GONE);
            views.setViewVisibility(R.id.fd_7, GONE);
            views.setViewVisibility(R.id.fd_8, GONE);

            views.setViewVisibility(R.id.folder_hint_text, VISIBLE);

            // Unlike the other kinds, the tap target here is built in place rather than taken from
            // the widget's own class. The reconfigure flag and the widget id let
            // WidgetConfigureActivity open on the existing widget instead of a new one.
            Intent openIntent = new Intent(this.context, WidgetConfigureActivity.class);
            openIntent.putExtra("appWidgetId", this.appWidgetId);
            openIntent.putExtra("reconfigure", true);
            // The icon picker intent is not started directly. It travels inside openIntent as the
            // "single_tap_action" extra, with "action_label" as its button text, for
            // WidgetConfigureActivity to use.
            Intent iconsIntent = IconComboSlots.pickerIntent(this.context, this.appWidgetId, SocialIconsActivity.class);
            openIntent.putExtra("single_tap_action", iconsIntent);
            openIntent.putExtra("action_label", "Select Social Apps");
            // NEW_TASK lets the activity start from a tap in the launcher, outside any task of
            // this app. CLEAR_TOP makes an already running WidgetConfigureActivity in that task
            // receive the intent instead of a second copy stacking on top.
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent openPi = WidgetTapIntents.getActivity(this.context, this.appWidgetId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // The click goes on folder_widget, the whole widget, not on the hint text, so a tap
            // anywhere on it opens the configure screen.
            views.setOnClickPendingIntent(R.id.folder_widget, openPi);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("SocialIconsWidget", "Battery R widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SocialIconsWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    private void updateSocialIconsWidget2() {
    try {
        Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight, WidgetConfigureActivity.getRadiusForWidget(this.appWidgetId, this.context));
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.social_icons_widget2);
        if (blurredBg != null) {
            views.setImageViewBitmap(R.id.background_image, blurredBg);
        }

        // Both containers are hidden, so the hint text is the only visible content and the only
        // click target.
        views.setViewVisibility(R.id.widget_container, GONE);
        views.setViewVisibility(R.id.widget_container2, GONE);
        views.setViewVisibility(R.id.social_hint_text, VISIBLE);

        PendingIntent openPi = SocialIconsWidget2.createConfigIntent(this.appWidgetId, this.context);
        views.setOnClickPendingIntent(R.id.social_hint_text, openPi);

        AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
        WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
        Log.d("SocialIconsWidget2", "SocialIconsWidget2 widget " + this.appWidgetId + ": update hint shown");
    } catch (Exception e) {
        Log.e("SocialIconsWidget2", "showUpdateHint failed: " + e.getMessage(), e);
    } finally {
        this.worker.quitSafely();
    }
}

    private void updateSocialIconsWidgetR() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight, WidgetConfigureActivity.getRadiusForWidget(this.appWidgetId, this.context));
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.social_icons_widget_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            // Same slot ids as social_icons_widget; these must all exist in social_icons_widget_r
            // or the hint would show with icon slots still visible.
            views.setViewVisibility(R.id.four_dot, GONE);
            views.setViewVisibility(R.id.fd_1, GONE);
            views.setViewVisibility(R.id.fd_2, GONE);
            views.setViewVisibility(R.id.fd_3, GONE);
            views.setViewVisibility(R.id.fd_4, GONE);
            views.setViewVisibility(R.id.fd_5, GONE);
            views.setViewVisibility(R.id.fd_6, GONE);
            views.setViewVisibility(R.id.fd_7, GONE);
            views.setViewVisibility(R.id.fd_8, GONE);

            views.setViewVisibility(R.id.folder_hint_text, VISIBLE);

            // Mirrors updateSocialIconsWidget. Only the layout and the picker activity
            // (SocialIconsActivityR) differ, so changes to the extras should be made in both
            // places.
            Intent openIntent = new Intent(this.context, WidgetConfigureActivity.class);
            openIntent.putExtra("appWidgetId", this.appWidgetId);
            openIntent.putExtra("reconfigure", true);
            Intent iconsIntent = IconComboSlots.pickerIntent(this.context, this.appWidgetId, SocialIconsActivityR.class);
            openIntent.putExtra("single_tap_action", iconsIntent);
            openIntent.putExtra("action_label", "Select Social Apps");
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent openPi = WidgetTapIntents.getActivity(this.context, this.appWidgetId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.folder_widget, openPi);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("SocialIconsWidgetR", "SocialIconsWidgetR widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SocialIconsWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    /**
     * Run for kind 14. Like the other sound mode kinds, it blurs without a per-widget radius.
     */
    private void updateSoundModeWidget() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_sound_mode);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            // All three mode areas are hidden, so no mode button can be tapped while the hint
            // shows. The hint text is then the only click target.
            views.setViewVisibility(R.id.silent_area_main, GONE);
            views.setViewVisibility(R.id.vibrate_area_main, GONE);
            views.setViewVisibility(R.id.normal_area_main, GONE);

            views.setViewVisibility(R.id.sound_hint_text, VISIBLE);

            PendingIntent configPi = SoundModeWidget.createReconfigureIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.sound_hint_text, configPi);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("SoundModeWidget", "SoundModeWidget widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SoundModeWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    private void updateSoundModeWidget2() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.sound_mode_widget2);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            views.setViewVisibility(R.id.silent_area_main, GONE);
            views.setViewVisibility(R.id.vibrate_area_main, GONE);
            views.setViewVisibility(R.id.normal_area_main, GONE);

            views.setViewVisibility(R.id.sound_hint_text, VISIBLE);

            PendingIntent configPi = SoundModeWidget2.getConfigurePendingIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.sound_hint_text, configPi);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("SoundModeWidget2", "SoundModeWidget2 widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SoundModeWidget2", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    private void updateSoundModeWidgetSquare() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.sound_mode_widget_square_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            SoundModeWidgetSquare.applyHintVisibility(views);

            PendingIntent configPi = SoundModeWidgetSquare.createReconfigureIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.sound_hint_text, configPi);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("SoundModeWidgetSquare", "SoundModeWidgetSquare widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SoundModeWidgetSquare", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    /**
     * Shares the sound_mode_widget_square_r layout with updateSoundModeWidgetSquare. Hiding and
     * the tap intent go through SoundModeWidgetSquareR, so both helper classes must agree on the
     * hint id sound_hint_text.
     */
    private void updateSoundModeWidgetSquareR() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.sound_mode_widget_square_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            SoundModeWidgetSquareR.hideModeAreas(views);

            PendingIntent configPi = SoundModeWidgetSquareR.createConfigureIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.sound_hint_text, configPi);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("SoundModeWidgetSquareR", "SoundModeWidgetSquareR widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SoundModeWidgetSquareR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    private void updateSoundModeWidgetVertical() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.sound_mode_widget_vertical);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            views.setViewVisibility(R.id.silent_area_main, GONE);
            views.setViewVisibility(R.id.vibrate_area_main, GONE);
            views.setViewVisibility(R.id.normal_area_main, GONE);

            views.setViewVisibility(R.id.sound_hint_text, VISIBLE);

            PendingIntent configPi = SoundModeWidgetVertical.createReconfigurePendingIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.sound_hint_text, configPi);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("SoundModeWidgetHorizontal", "SoundModeWidgetVertical widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SoundModeWidgetHorizontal", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    /**
     * Run for kind 19. It is the only kind here that hides speed_text and shows battery_hint_text.
     */
    private void updateSpeedTestWidget() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight, WidgetConfigureActivity.getRadiusForWidget(this.appWidgetId, this.context));
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.speed_test_widget);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            // The click goes on widget_layout, so a tap anywhere on the widget fires the intent,
            // not just a tap on the hint text. The hint itself uses the id battery_hint_text in
            // this layout.
            views.setViewVisibility(R.id.speed_text, GONE);
            views.setViewVisibility(R.id.battery_hint_text, VISIBLE);

            PendingIntent configPi = SpeedTestWidget.buildTapIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.widget_layout, configPi);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("SpeedTestWidgetTAG", "Speed test widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SpeedTestWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    private void updateStepCalorieCounterWidget() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.step_calorie_counter_widget);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            // The helper must leave calorie_hint_text visible, because the tap intent is attached
            // only to that view.
            StepCalorieCounterWidget.showOnlyCalorieHint(views);

            PendingIntent tapIntent = StepCalorieCounterWidget.createSettingsTapIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.calorie_hint_text, tapIntent);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("StepCounterOval", "StepCalorieCounterWidget widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("StepCounterOval", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    private void updateStepCalorieCounterWidgetLarge() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.step_calorie_counter_widget_large_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            StepCalorieCounterWidgetLarge.hideStepViews(views);

            PendingIntent tapIntent = StepCalorieCounterWidgetLarge.createSettingsPendingIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.calorie_hint_text, tapIntent);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("StepCalorieCounterWidgetLarge", "StepCalorieCounterWidgetLarge widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("StepCalorieCounterWidgetLarge", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    /**
     * Shares the step_calorie_counter_widget_large_r layout with
     * updateStepCalorieCounterWidgetLarge. Only the helper class that hides content and builds the
     * settings intent differs.
     */
    private void updateStepCalorieCounterWidgetLargeR() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.step_calorie_counter_widget_large_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            StepCalorieCounterWidgetLargeR.hideContentShowHint(views);

            PendingIntent configPi = StepCalorieCounterWidgetLargeR.createSettingsPendingIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.calorie_hint_text, configPi);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("StepCalorieCounterWidgetLargeR", "StepCalorieCounterWidgetLargeR widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("StepCalorieCounterWidgetLargeR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    private void updateStepCalorieCounterWidgetR() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.step_calorie_counter_widget_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            StepCalorieCounterWidgetR.showCalorieHintOnly(views);

            PendingIntent configPi = StepCalorieCounterWidgetR.buildSettingsPendingIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.calorie_hint_text, configPi);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("StepCounterOval", "StepCalorieCounterWidgetR widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("StepCounterOval", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    private void updateStepCounterBarR() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.step_counter_bar_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            // The helper hides the step views. bar_step_hint_text is the only view given a click
            // intent, so it has to end up visible.
            StepCounterBarR.hideStepViews(views);

            PendingIntent configPi = StepCounterBarR.createSettingsPendingIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.bar_step_hint_text, configPi);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("StepCounterBarR", "StepCounterBarR widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("StepCounterBarR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    private void updateStepCounterOval3R() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.step_counter_oval3_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            StepCounterOval3R.showHintOnly(views);

            PendingIntent tapIntent = StepCounterOval3R.createSettingsIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.oval_step_hint_text, tapIntent);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("StepCounterOval3R", "StepCounterOval3R widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("StepCounterOval3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    private void updateStepCounterOval4R() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.step_counter_oval4_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            StepCounterOval4R.showHintTextOnly(views);

            PendingIntent tapIntent = StepCounterOval4R.buildSettingsTapIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.oval_step_hint_text, tapIntent);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("StepCounterOval4R", "StepCounterOval4R widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("StepCounterOval4R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    /**
     * Run for kind 27. Its hint and settings intent come from StepCounterWidget2.
     */
    private void updateStepCounterWidget2() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.step_counter_widget_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            StepCounterWidget2.showHintOnly(views);

            PendingIntent tapIntent = StepCounterWidget2.createStepSettingsIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.step_hint_text, tapIntent);

            AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
            Log.d("StepCounterWidget2", "StepCounterWidget2 widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("StepCounterWidget2", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    /**
     * Shares step_counter_widget_r with updateStepCounterWidget2. The hint and tap intent come
     * from StepCounterWidget2R, and the click target is the same step_hint_text id.
     */
    private void updateStepCounterWidget2R() {
        try {
            Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.step_counter_widget_r);
            if (blurredBg != null) {
                views.setImageViewBitmap(R.id.background_image, blurredBg);
            }

            StepCounterWidget2R.showStepHintOnly(views);

            PendingIntent configPi = StepCounterWidget2R.buildSettingsPendingIntent(this.appWidgetId, this.context);
            views.setOnClickPendingIntent(R.id.step_hint_text, configPi);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
            WidgetCaptureUpdates.update(appWidgetManager, this.appWidgetId, views);
            Log.d("StepCounterWidget2R", "StepCounterWidget2R widget " + this.appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("StepCounterWidget2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            this.worker.quitSafely();
        }
    }

    /**
     * Draws exactly one hint and always ends by quitting the worker. The five-argument blur (no
     * radius) is used by the clock, sound and step kinds; the sleep, social and speed test kinds
     * pass the per-widget radius.
     */
    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                try {
                    Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
                    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.shape_clock_you5_r);
                    if (blurredBg != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredBg);
                    }

                    // The hour and minute images are hidden so the hint text takes their place.
                    // The tap target is the oval container digi_oval, not the hint itself.
                    views.setViewVisibility(R.id.imageHour, GONE);
                    views.setViewVisibility(R.id.imageMinute_t, GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

                    PendingIntent settingsIntent = ShapeClockYou5R.createTapIntent(this.appWidgetId, this.context);
                    views.setOnClickPendingIntent(R.id.digi_oval, settingsIntent);

                    AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                    WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
                    Log.d("ShapeClockYou5R", "ShapeClock5 widget " + this.appWidgetId + ": update hint shown");
                    // The return inside try still runs the finally block before run() exits. So
                    // quitSafely is called exactly once per run, and control never falls through
                    // into case 1. Cases 1 to 8 and the default branch rely on the same pattern.
                    return;
                } catch (Exception e) {
                    Log.e("ShapeClockYou5R", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    this.worker.quitSafely();
                }
            case 1:
                try {
                    Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
                    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.shape_clock_you6_r);
                    if (blurredBg != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredBg);
                    }

                    views.setViewVisibility(R.id.imageHour, GONE);
                    views.setViewVisibility(R.id.imageMinute_t, GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

                    PendingIntent settingsIntent = ShapeClockYou6.createTapIntent(this.appWidgetId, this.context);
                    views.setOnClickPendingIntent(R.id.digi_oval, settingsIntent);

                    AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                    WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
                    Log.d("ShapeClockYou6", "ShapeClock6 widget " + this.appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("ShapeClockYou6", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    this.worker.quitSafely();
                }
            // Same layout as case 1; only the class that builds the tap intent differs
            // (ShapeClockYou6R instead of ShapeClockYou6). Keep the hidden and shown ids in step
            // with case 1 if that layout changes.
            case 2:
                try {
                    Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
                    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.shape_clock_you6_r);
                    if (blurredBg != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredBg);
                    }

                    views.setViewVisibility(R.id.imageHour, GONE);
                    views.setViewVisibility(R.id.imageMinute_t, GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

                    PendingIntent settingsIntent = ShapeClockYou6R.createTapIntent(this.appWidgetId, this.context);
                    views.setOnClickPendingIntent(R.id.digi_oval, settingsIntent);

                    AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                    WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
                    Log.d("ShapeClockYou6R", "ShapeClock6 widget " + this.appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("ShapeClockYou6R", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    this.worker.quitSafely();
                }
            case 3:
                try {
                    Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
                    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.shape_clock_you7_r);
                    if (blurredBg != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredBg);
                    }

                    views.setViewVisibility(R.id.imageHour, GONE);
                    views.setViewVisibility(R.id.imageMinute_t, GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

                    PendingIntent settingsIntent = ShapeClockYou7.buildTapIntent(this.appWidgetId, this.context);
                    views.setOnClickPendingIntent(R.id.digi_oval, settingsIntent);

                    AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                    WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
                    Log.d("ShapeClockYou7", "ShapeClock7 widget " + this.appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("ShapeClockYou7", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    this.worker.quitSafely();
                }
            // Same layout and view changes as case 3; only the tap intent comes from
            // ShapeClockYou7R instead of ShapeClockYou7.
            case 4:
                try {
                    Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
                    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.shape_clock_you7_r);
                    if (blurredBg != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredBg);
                    }

                    views.setViewVisibility(R.id.imageHour, GONE);
                    views.setViewVisibility(R.id.imageMinute_t, GONE);
                    views.setViewVisibility(R.id.mobile_data_hint_text, VISIBLE);

                    PendingIntent settingsIntent = ShapeClockYou7R.buildTapIntent(this.appWidgetId, this.context);
                    views.setOnClickPendingIntent(R.id.digi_oval, settingsIntent);

                    AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                    WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
                    Log.d("ShapeClockYou7R", "ShapeClock7 widget " + this.appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("ShapeClockYou7R", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    this.worker.quitSafely();
                }
            // Same layout and hidden views as case 10. The tap target differs: here
            // SleepQualityWidget.createTapIntent, while case 10 uses
            // SleepQualityWidgetR.buildHealthAppIntent.
            case 5:
                try {
                    Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight, WidgetConfigureActivity.getRadiusForWidget(this.appWidgetId, this.context));
                    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.sleep_quality_widget_r);
                    if (blurredBg != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredBg);
                    }
                    // The three sleep readouts are hidden before the hint is shown, so stale
                    // values from an earlier update cannot appear behind it.
                    views.setViewVisibility(R.id.sleep_text, GONE);
                    views.setViewVisibility(R.id.sleepTime, GONE);
                    views.setViewVisibility(R.id.deepSleepTime, GONE);

                    views.setViewVisibility(R.id.sleep_hint_text, VISIBLE);

                    PendingIntent tapIntent = SleepQualityWidget.createTapIntent(this.appWidgetId, this.context);
                    views.setOnClickPendingIntent(R.id.sleep_hint_text, tapIntent);

                    AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                    WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
                    Log.d("SleepQualityWidget", "SleepQualityWidget widget " + this.appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("SleepQualityWidget", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    this.worker.quitSafely();
                }
            case 6:
                try {
                    Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight, WidgetConfigureActivity.getRadiusForWidget(this.appWidgetId, this.context));
                    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.sleep_quality_widget2_r);
                    if (blurredBg != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredBg);
                    }

                    // Hiding content and showing the hint are left to SleepQualityWidget2, which
                    // must make sleep2_hint_text visible for the click set below to be reachable.
                    SleepQualityWidget2.showHintOnly(views);

                    PendingIntent configPi = SleepQualityWidget2.createConfigureIntent(this.appWidgetId, this.context);
                    views.setOnClickPendingIntent(R.id.sleep2_hint_text, configPi);

                    AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                    WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
                    Log.d("SleepQualityWidget2", "SleepQualityWidget2 widget " + this.appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("SleepQualityWidget2", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    this.worker.quitSafely();
                }
            // Same layout as case 6; the hint views and configure intent come from
            // SleepQualityWidget2R instead of SleepQualityWidget2.
            case 7:
                try {
                    Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight, WidgetConfigureActivity.getRadiusForWidget(this.appWidgetId, this.context));
                    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.sleep_quality_widget2_r);
                    if (blurredBg != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredBg);
                    }

                    SleepQualityWidget2R.showHintOnly(views);

                    PendingIntent configPi = SleepQualityWidget2R.createConfigureIntent(this.appWidgetId, this.context);
                    views.setOnClickPendingIntent(R.id.sleep2_hint_text, configPi);

                    AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                    WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
                    Log.d("SleepQualityWidget2R", "SleepQualityWidget2R widget " + this.appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("SleepQualityWidget2R", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    this.worker.quitSafely();
                }
            // Uses the same sleep_quality_widget3_r layout as case 9. The views are hidden and the
            // tap intent built through SleepQualityWidget3, whereas case 9 goes through
            // SleepQualityWidget3R.
            case 8:
                try {
                    Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight, WidgetConfigureActivity.getRadiusForWidget(this.appWidgetId, this.context));
                    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.sleep_quality_widget3_r);
                    if (blurredBg != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredBg);
                    }
                    SleepQualityWidget3.hideProgressViews(views);
                    PendingIntent configPi = SleepQualityWidget3.buildConfigurePendingIntent(this.appWidgetId, this.context);
                    views.setOnClickPendingIntent(R.id.sleep3_hint_text, configPi);
                    AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                    WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
                    Log.d("SleepQualityWidget3", "SleepQualityWidget3 widget " + this.appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("SleepQualityWidget3", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    this.worker.quitSafely();
                }
            // Cases 9 to 28 delegate to methods that stop the worker in their own finally blocks.
            // Each case only returns, so the worker is never quit twice.
            case 9:
                updateSleepQualityWidget3();
                return;
            case 10:
                updateSleepQualityWidgetR();
                return;
            case 11:
                updateSocialIconsWidget();
                return;
            case 12:
                updateSocialIconsWidget2();
                return;
            case 13:
                updateSocialIconsWidgetR();
                return;
            case 14:
                updateSoundModeWidget();
                return;
            case 15:
                updateSoundModeWidget2();
                return;
            case 16:
                updateSoundModeWidgetSquare();
                return;
            case 17:
                updateSoundModeWidgetSquareR();
                return;
            case 18:
                updateSoundModeWidgetVertical();
                return;
            case 19:
                updateSpeedTestWidget();
                return;
            case 20:
                updateStepCalorieCounterWidget();
                return;
            case 21:
                updateStepCalorieCounterWidgetLarge();
                return;
            case 22:
                updateStepCalorieCounterWidgetLargeR();
                return;
            case 23:
                updateStepCalorieCounterWidgetR();
                return;
            case 24:
                updateStepCounterBarR();
                return;
            case 25:
                updateStepCounterOval3R();
                return;
            case 26:
                updateStepCounterOval4R();
                return;
            case 27:
                updateStepCounterWidget2();
                return;
            case 28:
                updateStepCounterWidget2R();
                return;
            // Also reached for any kind value outside 0 to 28. An unknown kind therefore still
            // shows a hint instead of doing nothing.
            default:
                try {
                    Bitmap blurredBg = WallpaperBlurHelper.getBlurredWallpaperFromConfig(this.context, this.blurX, this.blurY, this.blurWidth, this.blurHeight);
                    RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.step_counter_widget_mini);
                    if (blurredBg != null) {
                        views.setImageViewBitmap(R.id.background_image, blurredBg);
                    }

                    // The helper decides which views stay visible. Only mini_step_hint_text gets a
                    // click intent below.
                    StepCounterWidgetMini.showHintOnly(views);

                    // The side is computed once and used twice: to size the views and to build the
                    // tap intent. Reading it again between the two calls could give the icon and
                    // its settings screen different sizes if the stored value changes meanwhile.
                    int sqSide = IconSquare.sideDp(this.context, this.appWidgetId);
                    // Applied before the update call, so the pushed views already carry the square
                    // size.
                    IconSquare.apply(views, sqSide);

                    PendingIntent settingsIntent = StepCounterWidgetMini.getStepSettingsPendingIntent(this.appWidgetId, this.context, sqSide);
                    views.setOnClickPendingIntent(R.id.mini_step_hint_text, settingsIntent);

                    AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                    WidgetCaptureUpdates.update(manager, this.appWidgetId, views);
                    Log.d("StepCounterOval", "StepCounterWidgetMini widget " + this.appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("StepCounterOval", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    this.worker.quitSafely();
                }
        }
    }
}
