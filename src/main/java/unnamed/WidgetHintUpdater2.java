/*
 * Runnable that paints a one-off update hint onto a single home-screen widget and then stops the
 * given HandlerThread. run() switches on variant: cases 0 and 1 are handled inline, 2 to 28 each
 * call one helper, and any other value goes to the auto-rotate R helper. Every branch follows the
 * same path. It blurs the wallpaper region given by the four crop fields, inflates that widget's
 * layout into fresh RemoteViews and hides the widget's normal content. It then shows a hint view,
 * attaches a tap PendingIntent and pushes the views to widgetId. All fields are final and set once
 * in a constructor, and every branch ends in a finally block that calls quitSafely on thread, so a
 * run never leaves the thread's looper running.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AiIconsActivity;
import com.renroza.liquidglass.widgets.activities.AiIconsActivityR;
import com.renroza.liquidglass.widgets.activities.AiMixBar4ActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.analog_clock.AnalogClockLargeR;
import com.renroza.liquidglass.widgets.componants.calender.AnalogDateWidget;
import com.renroza.liquidglass.widgets.componants.calender.AnalogTimeWidget;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidget;
import com.renroza.liquidglass.widgets.componants.creative.AllinfoWidgetR;
import com.renroza.liquidglass.widgets.componants.creative.AndroidVersionWidget;
import com.renroza.liquidglass.widgets.componants.custom.AIIconsWidget;
import com.renroza.liquidglass.widgets.componants.custom.AIIconsWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmClock3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmClockWidgetBarR;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmOvalWidget2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.AlarmOvalWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.Analog13WidgetR;
import com.renroza.liquidglass.widgets.componants.search_res.AiChatOval;
import com.renroza.liquidglass.widgets.componants.search_res.AiClaudeOval;
import com.renroza.liquidglass.widgets.componants.search_res.AiCopilotOval;
import com.renroza.liquidglass.widgets.componants.search_res.AiGrockOval;
import com.renroza.liquidglass.widgets.componants.search_res.AiMixBar2R;
import com.renroza.liquidglass.widgets.componants.search_res.AiMixBar3R;
import com.renroza.liquidglass.widgets.componants.search_res.AiMixBar4R;
import com.renroza.liquidglass.widgets.componants.search_res.AiperplexOval;
import com.renroza.liquidglass.widgets.componants.small_system.AirplaneModeWidgetProvider;
import com.renroza.liquidglass.widgets.componants.small_system.AutoRotateWidget;
import com.renroza.liquidglass.widgets.componants.small_system_res.AirplaneModeWidgetProviderR;
import com.renroza.liquidglass.widgets.componants.small_system_res.AirplaneOvalR;
import com.renroza.liquidglass.widgets.componants.small_system_res.AutoRotateWidgetR;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProvider;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProviderResp;
import com.renroza.liquidglass.widgets.componants.weather.AirQualityWidget;
import com.renroza.liquidglass.widgets.componants.weather_res.AirQualityWidgetR;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

// Shows the update hint on one kind of widget over the blurred wallpaper, then stops the worker thread.
public final class WidgetHintUpdater2 implements Runnable {
    /**
     * Chooses the branch in run(). Values 0 and 1 are built inline, 2 to 28 each map to one
     * helper, and every other value, including negatives and anything above 28, falls through to
     * the default auto-rotate R branch.
     */
    public final int variant;
    /**
     * Source of the package name for each RemoteViews, of the AppWidgetManager instance, of the
     * blur configuration and of every Intent built here.
     */
    public final Context context;
    /**
     * The four crop values are passed unchanged as the wallpaper rectangle to WallpaperBlurHelper.
     * No branch checks their range, so the helper alone decides what happens with a zero-size or
     * out-of-bounds rectangle.
     */
    public final int cropX;
    public final int cropY;
    public final int cropWidth;
    public final int cropHeight;
    /**
     * Target of the final update call. It is also the key for the per-widget blur radius and
     * square size lookups, the "appWidgetId" extra in configure intents, and the first argument to
     * each widget class's tap-intent factory.
     */
    public final int widgetId;
    /**
     * Looper thread that every branch stops in its finally block. Work posted to it after this run
     * may therefore never execute.
     */
    public final HandlerThread thread;

    /**
     * The two constructors take the same values and differ only in argument order: here variant
     * comes before the thread, and in the next overload it comes after.
     */
    public WidgetHintUpdater2(
            Context context,
            int cropX,
            int cropY,
            int cropWidth,
            int cropHeight,
            int widgetId,
            int variant,
            HandlerThread thread
    ) {
        this.variant = 26;
        this.context = context;
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.widgetId = widgetId;
        this.thread = thread;
    }

    /**
     * Stores each argument as given, so the variant passed here is exactly the one run() switches
     * on.
     */
    public WidgetHintUpdater2(
            Context context,
            int cropX,
            int cropY,
            int cropWidth,
            int cropHeight,
            int widgetId,
            HandlerThread thread,
            int variant
    ) {
        this.variant = variant;
        this.context = context;
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.widgetId = widgetId;
        this.thread = thread;
    }

    /**
     * Builds the hint for AgeTrackerWidgetProvider on the age_tracker_widget_provider_resp layout,
     * the same layout the Resp helper below uses. The two differ only in which class hides the
     * content and creates the tap intent attached to age_hint_text. Showing or hiding views is
     * left entirely to hideContentViews.
     */
    private final void showAgeTrackerHint(Context localContext, int localCropX, int localCropY, int localCropWidth, int localCropHeight, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AgeTrackerWidgetProvider.timeChangeReceiver;
        try {
            // Uses the five-argument overload, which takes no per-widget radius. Branches that
            // pass WidgetConfigureActivity.getRadiusForWidget get a blur strength chosen per
            // widget instead.
            Bitmap blurredWallpaper = WallpaperBlurHelper.getBlurredWallpaperFromConfig(localContext, localCropX, localCropY, localCropWidth, localCropHeight);
            RemoteViews views = new RemoteViews(localContext.getPackageName(), R.layout.age_tracker_widget_provider_resp);
            // A null bitmap only skips the background. The layout's own background_image content
            // stays, and the rest of the hint is still built and sent.
            if (blurredWallpaper != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaper);
            }
            AgeTrackerWidgetProvider.hideContentViews(views);
            views.setOnClickPendingIntent(R.id.age_hint_text, AgeTrackerWidgetProvider.createTapIntent(widgetId, localContext));
            // The update runs last, after every view action is recorded. A failure in any earlier
            // step therefore sends nothing to the widget.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(localContext), widgetId, views);
            Log.d("AgeTrackerWidgetResp", "AgeTrackerWidgetProvider widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AgeTrackerWidgetResp", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // quitSafely lets messages that are already due finish, then ends the looper. Because
            // it sits in finally, the thread stops whether or not the hint reached the widget.
            thread.quitSafely();
        }
    }

    /**
     * Same path as the AgeTrackerWidgetProvider helper, but AgeTrackerWidgetProviderResp hides the
     * content and builds the tap intent. Both log under the same tag, so only the message text
     * tells them apart.
     */
    private final void showAgeTrackerRespHint(Context localContext, int localCropX, int localCropY, int localCropWidth, int localCropHeight, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AgeTrackerWidgetProviderResp.spec;
        try {
            Bitmap blurredWallpaper = WallpaperBlurHelper.getBlurredWallpaperFromConfig(localContext, localCropX, localCropY, localCropWidth, localCropHeight);
            RemoteViews views = new RemoteViews(localContext.getPackageName(), R.layout.age_tracker_widget_provider_resp);
            if (blurredWallpaper != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaper);
            }
            AgeTrackerWidgetProviderResp.hideContentViews(views);
            views.setOnClickPendingIntent(R.id.age_hint_text, AgeTrackerWidgetProviderResp.createTapIntent(widgetId, localContext));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(localContext), widgetId, views);
            Log.d("AgeTrackerWidgetResp", "AgeTrackerWidgetProviderResp widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AgeTrackerWidgetResp", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Hides the ChatGPT icon, its label and the icon background, then shows chat_hint_text. Only
     * that hint view gets a click handler, taken from AiChatOval.chatGptLaunchIntent.
     */
    private final void showAiChatOvalHint(Context localContext, int localCropX, int localCropY, int localCropWidth, int localCropHeight, int widgetId, HandlerThread thread) {
        int spec = AiChatOval.defaultValue;
        try {
            Bitmap blurredWallpaper = WallpaperBlurHelper.getBlurredWallpaperFromConfig(localContext, localCropX, localCropY, localCropWidth, localCropHeight);
            RemoteViews views = new RemoteViews(localContext.getPackageName(), R.layout.ai_chat_oval);
            if (blurredWallpaper != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaper);
            }
            // GONE removes a view from layout entirely, unlike INVISIBLE. The icon views then take
            // no space and the hint can occupy the oval.
            views.setViewVisibility(R.id.chatgpt, android.view.View.GONE);
            views.setViewVisibility(R.id.chatgpt_text, android.view.View.GONE);
            views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
            views.setViewVisibility(R.id.chat_hint_text, android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.chat_hint_text, AiChatOval.chatGptLaunchIntent(widgetId, localContext));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(localContext), widgetId, views);
            Log.d("AiChatOval", "AiChatOval widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AiChatOval", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * The Claude oval's layout reuses the grook-prefixed view ids. The hiding steps therefore
     * match the Grock helper, and only the layout and the tap factory createOpenAppIntent differ.
     */
    private final void showAiClaudeOvalHint(Context localContext, int localCropX, int localCropY, int localCropWidth, int localCropHeight, int widgetId, HandlerThread thread) {
        int spec = AiClaudeOval.INITIAL_VALUE;
        try {
            Bitmap blurredWallpaper = WallpaperBlurHelper.getBlurredWallpaperFromConfig(localContext, localCropX, localCropY, localCropWidth, localCropHeight);
            RemoteViews views = new RemoteViews(localContext.getPackageName(), R.layout.ai_claude_oval);
            if (blurredWallpaper != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaper);
            }
            views.setViewVisibility(R.id.grook, android.view.View.GONE);
            views.setViewVisibility(R.id.grook_text, android.view.View.GONE);
            views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
            views.setViewVisibility(R.id.grook_hint_text, android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.grook_hint_text, AiClaudeOval.createOpenAppIntent(widgetId, localContext));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(localContext), widgetId, views);
            Log.d("AiClaudeOval", "AiClaudeOval widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AiClaudeOval", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Copilot version of the oval hint. The hint text id is again grook_hint_text. The three hide
     * calls are independent of one another, so their order here has no effect.
     */
    private final void showAiCopilotOvalHint(Context localContext, int localCropX, int localCropY, int localCropWidth, int localCropHeight, int widgetId, HandlerThread thread) {
        int spec = AiCopilotOval.INITIAL_VALUE;
        try {
            Bitmap blurredWallpaper = WallpaperBlurHelper.getBlurredWallpaperFromConfig(localContext, localCropX, localCropY, localCropWidth, localCropHeight);
            RemoteViews views = new RemoteViews(localContext.getPackageName(), R.layout.ai_copilot_oval);
            if (blurredWallpaper != null) {
                views.setImageViewBitmap(R.id.background_image, blurredWallpaper);
            }
            views.setViewVisibility(R.id.copilote, android.view.View.GONE);
            views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
            views.setViewVisibility(R.id.copilote_text, android.view.View.GONE);
            views.setViewVisibility(R.id.grook_hint_text, android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.grook_hint_text, AiCopilotOval.createOpenAppIntent(widgetId, localContext));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(localContext), widgetId, views);
            Log.d("AiCopilotOval", "AiCopilotOval widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AiCopilotOval", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * The only helper that takes no parameters. It copies the instance fields into locals, which
     * are the same values run() passes to every other helper, so the result matches what a
     * parameterised call would produce.
     */
    private final void showAiGrockOvalHint() {
        Context ctx = this.context;
        int x = this.cropX;
        int y = this.cropY;
        int w = this.cropWidth;
        int h = this.cropHeight;
        int widgetId = this.widgetId;
        HandlerThread thread = this.thread;
        int spec = AiGrockOval.DEFAULT_ZERO;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.ai_grock_oval);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.grook, android.view.View.GONE);
            views.setViewVisibility(R.id.grook_text, android.view.View.GONE);
            views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
            views.setViewVisibility(R.id.grook_hint_text, android.view.View.VISIBLE);
            // Tapping the hint fires AiGrockOval.createGrokTapIntent built for this widget id.
            views.setOnClickPendingIntent(R.id.grook_hint_text, AiGrockOval.createGrokTapIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AiGrockOval", "AiGrockOval widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AiGrockOval", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Hides both containers of the AiMixBar2R layout and shows battery_hint_text. The tap target
     * is search_main rather than the hint view, and it opens WidgetConfigureActivity.
     */
    private final void showAiMixBar2RHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        int spec = AiMixBar2R.DEFAULT_ZERO;
        try {
            // The radius argument is read per widget from WidgetConfigureActivity before the
            // layout is built. A failure in that lookup lands in the catch block like any other
            // step.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.ai_mix_bar2_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.widget_container2, android.view.View.GONE);
            views.setViewVisibility(R.id.widget_container, android.view.View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
            // The configure intent carries the widget id, a reconfigure flag set to true and, in
            // single_tap_action, a nested Intent for the power usage summary screen. The tap thus
            // reaches that action only by way of the configure activity.
            Intent intent = new Intent(ctx, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            // NEW_TASK is needed to start an activity from outside an Activity context, as a
            // widget tap is. CLEAR_TOP brings back an existing WidgetConfigureActivity in the task
            // and removes activities above it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's
            // extras, so stale reconfigure extras are replaced. FLAG_MUTABLE allows the sender to
            // fill in the intent.
            views.setOnClickPendingIntent(R.id.search_main, WidgetTapIntents.getActivity(ctx, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            // Logs under the SearchGeminiIncog3R tag with a "Battery R" message. Filtering logs
            // for this branch must use that tag, not the class name.
            Log.d("SearchGeminiIncog3R", "Battery R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchGeminiIncog3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Simpler form of the mix-bar hint. It uses the five-argument blur, hides only
     * widget_container and puts the tap on aimix_hint_text itself through
     * AiMixBar3R.reconfigureIntent.
     */
    private final void showAiMixBar3RHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        int spec = AiMixBar3R.baseRequestCode;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.ai_mix_bar3_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.widget_container, android.view.View.GONE);
            views.setViewVisibility(R.id.aimix_hint_text, android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.aimix_hint_text, AiMixBar3R.reconfigureIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AiMixBar3R", "AiMixBar3R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AiMixBar3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Same structure as the AiMixBar2R helper, including its log tag. Here the nested
     * single_tap_action is the icon picker for AiMixBar4ActivityR, built by
     * IconComboSlots.pickerIntent.
     */
    private final void showAiMixBar4RHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        int[] spec = AiMixBar4R.ringIconIds;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.ai_mix_bar4_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.widget_container2, android.view.View.GONE);
            views.setViewVisibility(R.id.widget_container, android.view.View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
            Intent intent = new Intent(ctx, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", IconComboSlots.pickerIntent(ctx, widgetId, AiMixBar4ActivityR.class));
            // action_label accompanies the picker only. The branches whose nested action is
            // IconComboSlots.pickerIntent (cases 0 and 1 and this helper) are the ones that set
            // it.
            intent.putExtra("action_label", "Select AI Apps");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.search_main, WidgetTapIntents.getActivity(ctx, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("SearchGeminiIncog3R", "Battery R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchGeminiIncog3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Perplexity oval hint: hides the perplex icon, label and icon background, shows
     * perplex_hint_text, and attaches AiperplexOval.createOpenPerplexityIntent to it.
     */
    private final void showAiperplexOvalHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        int spec = AiperplexOval.DEFAULT_VALUE;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.aiperplex_oval);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.perplex, android.view.View.GONE);
            views.setViewVisibility(R.id.perplex_text, android.view.View.GONE);
            views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
            views.setViewVisibility(R.id.perplex_hint_text, android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.perplex_hint_text, AiperplexOval.createOpenPerplexityIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AiperplexOval", "AiperplexOval widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AiperplexOval", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Uses air_quality_widget_r, the same layout the AirQualityWidgetR helper uses, and hides the
     * same four data views, including the progress bar. The two differ in the tap binder and the
     * log tag.
     */
    private final void showAirQualityHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        int spec = AirQualityWidget.DEFAULT_INDEX;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.air_quality_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.aqi_text, android.view.View.GONE);
            views.setViewVisibility(R.id.aqi_status, android.view.View.GONE);
            views.setViewVisibility(R.id.aqi_value, android.view.View.GONE);
            views.setViewVisibility(R.id.progressBar, android.view.View.GONE);
            // The hint view here has the id mobile_data_hint_text, an id that several layouts in
            // this class share for their hint.
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
            // The binder receives the RemoteViews and sets the click handler itself, so the target
            // view is decided inside AirQualityWidget, not here.
            AirQualityWidget.bindTapIntent(ctx, views, widgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AirQualityWidget", "Air Quality Widget R " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AirQualityWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * R variant of the air quality hint. The tap is bound by
     * AirQualityWidgetR.setWeatherTapIntent, and the per-widget radius is used for the blur.
     */
    private final void showAirQualityRHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        int spec = AirQualityWidgetR.NONE;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.air_quality_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.aqi_text, android.view.View.GONE);
            views.setViewVisibility(R.id.aqi_status, android.view.View.GONE);
            views.setViewVisibility(R.id.aqi_value, android.view.View.GONE);
            views.setViewVisibility(R.id.progressBar, android.view.View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
            AirQualityWidgetR.setWeatherTapIntent(ctx, views, widgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AirQualityWidgetR", "Air Quality Widget R " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AirQualityWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Square airplane-mode hint. The per-widget side from IconSquare.sideDp sizes the layout and
     * is also passed to the configure screen as extras. The click goes on square_box and leads to
     * the airplane mode settings by way of WidgetConfigureActivity.
     */
    private final void showAirplaneModeHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        WidgetUpdateReceiver spec = AirplaneModeWidgetProvider.receiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.airplane_mode_widget_provider_sq);
            // Applied right after inflation, before any other view action, so the square sizing is
            // recorded first in the RemoteViews.
            IconSquare.apply(views, IconSquare.sideDp(ctx, widgetId));
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
            views.setViewVisibility(R.id.airplane_icon, android.view.View.GONE);
            views.setViewVisibility(R.id.airplane_hint_text, android.view.View.VISIBLE);
            Intent intent = new Intent(ctx, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            // sideDp is called a second time with the same context and id, so the configure screen
            // receives the same side used to size the layout.
            IconSquare.putExtras(intent, IconSquare.sideDp(ctx, widgetId));
            // The nested single_tap_action is the system airplane mode settings screen, which the
            // widget's normal tap leads to.
            intent.putExtra("single_tap_action", new Intent("android.settings.AIRPLANE_MODE_SETTINGS"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.square_box, WidgetTapIntents.getActivity(ctx, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AirplaneModeWidgetProvider", "Airplane Provider R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AirplaneModeWidgetProvider", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Non-square version of the airplane hint. It adds no IconSquare sizing or extras, and
     * attaches the click to test_patan instead of square_box.
     */
    private final void showAirplaneModeRHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        WidgetUpdateReceiver spec = AirplaneModeWidgetProviderR.receiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.airplane_mode_widget_provider_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
            views.setViewVisibility(R.id.airplane_icon, android.view.View.GONE);
            views.setViewVisibility(R.id.airplane_hint_text, android.view.View.VISIBLE);
            Intent intent = new Intent(ctx, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", new Intent("android.settings.AIRPLANE_MODE_SETTINGS"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(ctx, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AirplaneModeWidgetProviderR", "Airplane Provider R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AirplaneModeWidgetProviderR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Oval airplane hint. It hides the icon and its background, shows mobile_data_hint_text, and
     * routes the tap on test_patan through the configure screen to airplane mode settings.
     */
    private final void showAirplaneOvalRHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AirplaneOvalR.airplaneModeReceiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.airplane_oval_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.airplane_icon, android.view.View.GONE);
            views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
            Intent intent = new Intent(ctx, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", new Intent("android.settings.AIRPLANE_MODE_SETTINGS"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(ctx, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AirplaneOvalR", "Airplane R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AirplaneOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * The AlarmClock3R helper logs only failures. A successful update leaves no debug line, unlike
     * most helpers here.
     */
    private final void showAlarmClock3RHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AlarmClock3R.timeReceiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.alarm_clock3_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.widget_container, android.view.View.GONE);
            views.setViewVisibility(R.id.alarm_hint_text, android.view.View.VISIBLE);
            // The tap on alarm_hint_text comes from AlarmClock3R.createTapIntent, keyed by this
            // widget id.
            views.setOnClickPendingIntent(R.id.alarm_hint_text, AlarmClock3R.createTapIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
        } catch (Exception e) {
            Log.e("AlarmClock3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Bar-shaped alarm hint: hides widget_container and shows alarm_hint_text with
     * AlarmClockWidgetBarR.createConfigureIntent as its tap. Like the AlarmClock3R helper, it logs
     * nothing on success.
     */
    private final void showAlarmClockBarRHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AlarmClockWidgetBarR.clockReceiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.alarm_clock_widget_bar_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.widget_container, android.view.View.GONE);
            views.setViewVisibility(R.id.alarm_hint_text, android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.alarm_hint_text, AlarmClockWidgetBarR.createConfigureIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
        } catch (Exception e) {
            Log.e("AlarmClockWidgetBarR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Hides the next-alarm label and the alarm time, shows alarm_hint_text, and attaches
     * AlarmOvalWidget2R.createTapIntent.
     */
    private final void showAlarmOval2RHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AlarmOvalWidget2R.spec;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.alarm_oval_widget2_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.next_alarm_label, android.view.View.GONE);
            views.setViewVisibility(R.id.alarm_time, android.view.View.GONE);
            views.setViewVisibility(R.id.alarm_hint_text, android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.alarm_hint_text, AlarmOvalWidget2R.createTapIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
        } catch (Exception e) {
            Log.e("AlarmOvalWidget2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Sets no visibility itself: hiding and showing are left to AlarmOvalWidgetR.hideAlarmViews,
     * and only the click on alarm_hint_text is added here.
     */
    private final void showAlarmOvalRHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AlarmOvalWidgetR.spec;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.alarm_oval_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            AlarmOvalWidgetR.hideAlarmViews(views);
            views.setOnClickPendingIntent(R.id.alarm_hint_text, AlarmOvalWidgetR.createTapIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
        } catch (Exception e) {
            Log.e("AlarmOvalWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Hides the clock views through AllinfoWidget.hideClockViews, then shows
     * mobile_data_hint_text. AllinfoWidget.setClickIntent binds the tap.
     */
    private final void showAllinfoHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AllinfoWidget.timeReceiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.allinfo_widget);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            AllinfoWidget.hideClockViews(views);
            // RemoteViews replays its actions in the order they were added. Making the hint
            // visible after the helper ensures VISIBLE wins even if the helper touched this view.
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
            AllinfoWidget.setClickIntent(ctx, views, widgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AllinfoWidget", "Allinfo widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AllinfoWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Shares the allinfo_widget layout with the previous helper. It differs in using
     * AllinfoWidgetR.hideAllViews for hiding and setWeatherClickIntent for the tap.
     */
    private final void showAllinfoRHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AllinfoWidgetR.timeReceiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.allinfo_widget);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            AllinfoWidgetR.hideAllViews(views);
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
            AllinfoWidgetR.setWeatherClickIntent(ctx, views, widgetId);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AllinfoWidgetR", "Allinfo widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AllinfoWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * The Analog13WidgetR helper inflates new_clock_digi7_you, hides the main time text and the
     * date, and puts the tap on the cl_new container rather than on the hint view.
     */
    private final void showAnalog13RHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = Analog13WidgetR.clockReceiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi7_you);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.main_font, android.view.View.GONE);
            views.setViewVisibility(R.id.date, android.view.View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.cl_new, Analog13WidgetR.createTapPendingIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("Analog13WidgetR", "Analog13WidgetR widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("Analog13WidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Hides a_second and index, shows mobile_data_hint_text, and binds the configure PendingIntent
     * from AnalogClockLargeR to ana_6.
     */
    private final void showAnalogClockLargeRHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AnalogClockLargeR.analogClockReceiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.analog_clock_large_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.a_second, android.view.View.GONE);
            views.setViewVisibility(R.id.index, android.view.View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.ana_6, AnalogClockLargeR.createConfigurePendingIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AnalogClockLargeR", "Analog widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AnalogClockLargeR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Date hint: hides date_lower_bg and shows battery_hint_text. The tap on date_layout_bg opens
     * the configure screen carrying the calendar intent as single_tap_action.
     */
    private final void showAnalogDateHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AnalogDateWidget.dateReceiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.analog_date_widget);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.date_lower_bg, android.view.View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
            Intent intent = new Intent(ctx, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            // The nested calendar intent is built at hint time from CalendarIntentHelper, so the
            // configure screen receives whatever that helper returns for this context.
            intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(ctx));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.date_layout_bg, WidgetTapIntents.getActivity(ctx, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AnalogDateWidget", "Analog Date widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AnalogDateWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Hides timeDisplay and shows mobile_data_hint_text. A tap anywhere on widget_layout fires
     * AnalogTimeWidget's reconfigure PendingIntent.
     */
    private final void showAnalogTimeHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AnalogTimeWidget.timeReceiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.analog_time_widget);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.timeDisplay, android.view.View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.widget_layout, AnalogTimeWidget.createReconfigurePendingIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AnalogTimeWidget", "AnalogTime widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AnalogTimeWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Hides version_info, shows battery_hint_text, and puts AndroidVersionWidget.createTapIntent
     * on the whole widget_layout.
     */
    private final void showAndroidVersionHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        ClockTickReceiver spec = AndroidVersionWidget.receiver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.android_version_widget);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.version_info, android.view.View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, android.view.View.VISIBLE);
            views.setOnClickPendingIntent(R.id.widget_layout, AndroidVersionWidget.createTapIntent(widgetId, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AndroidVersionWidgetTAG", "Android version widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AndroidVersionWidgetTAG", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Square auto-rotate hint. It sizes the layout like the square airplane helper, hides the
     * rotate icon and its background, and routes the square_box tap through the configure screen
     * with a rotate toggle as the nested action.
     */
    private final void showAutoRotateHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        SettingsObserver spec = AutoRotateWidget.rotationObserver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.auto_rotate_widget_sq);
            IconSquare.apply(views, IconSquare.sideDp(ctx, widgetId));
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
            views.setViewVisibility(R.id.rotate_icon_view, android.view.View.GONE);
            views.setViewVisibility(R.id.rotate_hint_text, android.view.View.VISIBLE);
            // Explicit intent naming the AutoRotateWidget component with the TOGGLE_ROTATE action.
            // It is only nested as single_tap_action here and is not sent by this method.
            Intent toggleIntent = new Intent(ctx, AutoRotateWidget.class).setAction("TOGGLE_ROTATE");
            Intent intent = new Intent(ctx, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            IconSquare.putExtras(intent, IconSquare.sideDp(ctx, widgetId));
            intent.putExtra("single_tap_action", toggleIntent);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.square_box, WidgetTapIntents.getActivity(ctx, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AutoRotateWidgetLog", "AutoRotate R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AutoRotateWidgetLog", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    /**
     * Non-square auto-rotate hint, reached through run()'s default branch. Its toggle targets
     * AutoRotateWidgetR, and the click goes on test_patan with no IconSquare extras.
     */
    private final void showAutoRotateRHint(Context ctx, int x, int y, int w, int h, int widgetId, HandlerThread thread) {
        SettingsObserver spec = AutoRotateWidgetR.rotationObserver;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, x, y, w, h, WidgetConfigureActivity.getRadiusForWidget(widgetId, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.auto_rotate_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.icon_bg, android.view.View.GONE);
            views.setViewVisibility(R.id.rotate_icon_view, android.view.View.GONE);
            views.setViewVisibility(R.id.rotate_hint_text, android.view.View.VISIBLE);
            Intent toggleIntent = new Intent(ctx, AutoRotateWidgetR.class).setAction("TOGGLE_ROTATE");
            Intent intent = new Intent(ctx, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", toggleIntent);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.test_patan, WidgetTapIntents.getActivity(ctx, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), widgetId, views);
            Log.d("AutoRotateWidgetRLog", "AutoRotate R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("AutoRotateWidgetRLog", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            thread.quitSafely();
        }
    }

    @Override
    public final void run() {
        // Each branch sets up and stops the thread on its own, so exactly one branch runs per call
        // and none falls through to the next.
        switch (variant) {
            // Inline branch for AIIconsWidget. Slot hiding is left to hideFolderItems, and the
            // folder_widget tap opens the configure screen with the AiIconsActivity picker as its
            // nested action.
            case 0: {
                int[] folderIds = AIIconsWidget.folderIds;
                try {
                    // This inline branch uses the per-widget radius, like the helpers that call
                    // getRadiusForWidget.
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ai_icons_widget);
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    AIIconsWidget.hideFolderItems(views);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", widgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", IconComboSlots.pickerIntent(context, widgetId, AiIconsActivity.class));
                    intent.putExtra("action_label", "Select AI Apps");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    views.setOnClickPendingIntent(R.id.folder_widget, WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
                    Log.d("AIIconsWidget", "AIIconsWidget widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("AIIconsWidget", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    thread.quitSafely();
                }
                break;
            }
            // Inline branch for AIIconsWidgetR. It hides four_dot and the first eight slot views
            // itself, then shows folder_hint_text before wiring the same kind of picker tap as
            // case 0.
            case 1: {
                int[] slotIds = AIIconsWidgetR.folderIds;
                try {
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropX, cropY, cropWidth, cropHeight, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ai_icons_widget_r);
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    views.setViewVisibility(R.id.four_dot, android.view.View.GONE);
                    // Hide the eight app slots
                    int[] folderIds = AIIconsWidgetR.folderIds;
                    // Requires folderIds to hold at least eight ids. With six, for example, i = 6
                    // throws ArrayIndexOutOfBoundsException, which the catch logs; no update is
                    // sent and the thread still quits. Ids beyond index 7 are left untouched.
                    for (int i = 0; i < 8; i++) {
                        views.setViewVisibility(folderIds[i], android.view.View.GONE);
                    }
                    // Shown after the loop, so even if one of the slot ids matched the hint view,
                    // the later VISIBLE action wins.
                    views.setViewVisibility(R.id.folder_hint_text, android.view.View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", widgetId);
                    intent.putExtra("reconfigure", true);
                    // The nested action is the picker for AiIconsActivityR, which is what
                    // separates this tap from case 0's.
                    intent.putExtra("single_tap_action", IconComboSlots.pickerIntent(context, widgetId, AiIconsActivityR.class));
                    intent.putExtra("action_label", "Select AI Apps");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    views.setOnClickPendingIntent(R.id.folder_widget, WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, views);
                    Log.d("AIIconsWidgetR", "AIIconsWidgetR widget " + widgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("AIIconsWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    thread.quitSafely();
                }
                break;
            }
            // Cases 2 to 28 hand the same field values to one helper each. Each helper does its
            // own try, catch and quitSafely, so nothing else in run() follows the call.
            case 2:
                showAgeTrackerHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 3:
                showAgeTrackerRespHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 4:
                showAiChatOvalHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 5:
                showAiClaudeOvalHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 6:
                showAiCopilotOvalHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 7:
                // The Grock helper reads the fields directly, so this case passes nothing.
                showAiGrockOvalHint();
                break;
            case 8:
                showAiMixBar2RHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 9:
                showAiMixBar3RHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 10:
                showAiMixBar4RHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 11:
                showAiperplexOvalHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 12:
                showAirQualityHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 13:
                showAirQualityRHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 14:
                showAirplaneModeHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 15:
                showAirplaneModeRHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 16:
                showAirplaneOvalRHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 17:
                showAlarmClock3RHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 18:
                showAlarmClockBarRHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 19:
                showAlarmOval2RHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 20:
                showAlarmOvalRHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 21:
                showAllinfoHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 22:
                showAllinfoRHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 23:
                showAnalog13RHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 24:
                showAnalogClockLargeRHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 25:
                showAnalogDateHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 26:
                showAnalogTimeHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 27:
                showAndroidVersionHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            case 28:
                showAutoRotateHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
            // Reached for 29 and above and for any negative variant. With variant = -1, for
            // example, no case matches and the auto-rotate R hint is shown.
            default:
                showAutoRotateRHint(context, cropX, cropY, cropWidth, cropHeight, widgetId, thread);
                break;
        }
    }
}
