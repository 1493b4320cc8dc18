/*
 * Shows an "update hint" on one home-screen widget. run() picks one of thirty widget layouts by
 * action (cases 0 to 28 plus a default) and draws a blurred wallpaper bitmap behind it when one is
 * available. It hides the app icon, shows hint text, and makes a tap open WidgetConfigureActivity
 * in reconfigure mode, carrying the app intent to run on a single tap. Every even case uses a
 * square-icon layout sized through IconSquare with its tap bound to square_box. Every odd case and
 * the default use an "_r" layout bound to real_work or test_patan, with no IconSquare sizing. Once
 * a case's try block is entered, Exceptions are logged rather than rethrown, and the finally block
 * always calls quitSafely on the HandlerThread passed to the constructor.
 */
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
import com.renroza.liquidglass.widgets.componants.apps.OpenAmazon;
import com.renroza.liquidglass.widgets.componants.apps.OpenCalculator;
import com.renroza.liquidglass.widgets.componants.apps.OpenCalendar;
import com.renroza.liquidglass.widgets.componants.apps.OpenCamera;
import com.renroza.liquidglass.widgets.componants.apps.OpenChatgpt;
import com.renroza.liquidglass.widgets.componants.apps.OpenChrome;
import com.renroza.liquidglass.widgets.componants.apps.OpenClaudeAi;
import com.renroza.liquidglass.widgets.componants.apps.OpenContact;
import com.renroza.liquidglass.widgets.componants.apps.OpenCopilot;
import com.renroza.liquidglass.widgets.componants.apps.OpenDeepSeek;
import com.renroza.liquidglass.widgets.componants.apps.OpenDial;
import com.renroza.liquidglass.widgets.componants.apps.OpenDiscord;
import com.renroza.liquidglass.widgets.componants.apps.OpenEmail;
import com.renroza.liquidglass.widgets.componants.apps.OpenFacebook;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenAmazonR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenCalculatorR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenCalendarR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenCameraR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenChatGptVoiceR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenChatgptR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenChromeR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenClaudeAiR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenContactR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenCopilotR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenDeepSeekR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenDialR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenDiscordR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenEmailR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenFacebookR;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.CalcIntentHelper;
import com.renroza.liquidglass.widgets.helper.CalendarIntentHelper;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * A one-shot task. All of its inputs are final fields, set only in the constructor, so an instance
 * can be built on one thread and run on another without further setup calls.
 */
public final class WidgetHintUpdater5 implements Runnable {
    /**
     * Selects the case in run(). The values 0 to 28 each pick a specific layout. Every other
     * value, including negatives and 29, falls to the Facebook "_r" default case instead of being
     * rejected.
     */
    public final int action;
    /**
     * Supplies the package name for every RemoteViews, the component for the configure intent and
     * the AppWidgetManager instance, and is passed to the helper calls that build nested intents.
     * The object holds it for as long as it lives.
     */
    public final Context context;
    /**
     * Left edge of the wallpaper region. Together with configTop, configWidth and configHeight it
     * is passed unchanged to WallpaperBlurHelper.getBlurredWallpaperFromConfig, which returns the
     * background bitmap or null.
     */
    public final int configLeft;
    public final int configTop;
    /**
     * Width and height are only forwarded. Nothing in this class checks them for zero or negative
     * values, so any such handling belongs to the blur helper.
     */
    public final int configWidth;
    public final int configHeight;
    /**
     * Identifies the widget being updated. It is passed to the update call and to
     * WidgetTapIntents.getActivity, and it is put into the configure intent under "appWidgetId",
     * the same string as the platform's AppWidgetManager.EXTRA_APPWIDGET_ID. It also goes to
     * IconSquare.sideDp in the even cases, to getRadiusForWidget in cases 0 and 2, and into every
     * log line.
     */
    public final int appWidgetId;
    /**
     * Its looper is shut down at the end of every case. A Looper that has quit rejects later
     * messages, so work meant for after this hint must go to a different thread.
     */
    public final HandlerThread handlerThread;

    /**
     * Stores the arguments and does nothing else. The parameter order differs from the field
     * order: action comes last, and appWidgetId sits between the region and the thread. Several
     * neighbouring parameters are ints, so a caller that swaps two of them still compiles but
     * draws the wrong region or layout.
     */
    public WidgetHintUpdater5(Context context, int configLeft, int configTop, int configWidth, int configHeight, int appWidgetId, HandlerThread handlerThread, int action) {
        this.action = action;
        this.context = context;
        this.configLeft = configLeft;
        this.configTop = configTop;
        this.configWidth = configWidth;
        this.configHeight = configHeight;
        this.appWidgetId = appWidgetId;
        this.handlerThread = handlerThread;
    }

    /**
     * Runs exactly one case and returns nothing. A caller learns the outcome only from the widget
     * itself and from the log line tagged with the variant's name.
     */
    @Override
    public final void run() {
        // The fields are final, so copying them into locals changes no behaviour. The cases below
        // read only these locals.
        int action = this.action;
        int configHeight = this.configHeight;
        int configWidth = this.configWidth;
        int configTop = this.configTop;
        int configLeft = this.configLeft;
        Context context = this.context;
        HandlerThread handlerThread = this.handlerThread;
        int appWidgetId = this.appWidgetId;
        // Each case first reads a static field of its widget class, which loads that class.
        switch (action) {
            // Amazon square-icon case. Both the try and the catch end in return, so control never
            // falls into the next case even without a break.
            case 0: {
                int ignored = OpenAmazon.ZERO;
                try {
                    // Cases 0 and 2 are the only ones that pass a sixth argument: the corner
                    // radius that WidgetConfigureActivity.getRadiusForWidget looks up for this
                    // widget id. Every other case uses the five-argument overload. A null result
                    // is allowed and handled just below.
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    // The layout is inflated from this app's package on the host side, so every
                    // view id used in this case must exist in open_amazon_you. Nothing reaches the
                    // widget until the update call near the end.
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_amazon_you);
                    // The background view is made visible only together with a
                    // bitmap. When the bitmap is null, the view keeps whatever visibility and
                    // image the layout declares.
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        // The bitmap is stored inside the RemoteViews, so its size adds to the
                        // update sent to the host. A larger wallpaper region therefore means a
                        // larger update.
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // The icon is GONE, so it gives up its layout space to the hint text
                    // instead of leaving a gap, as INVISIBLE would.
                    remoteViews.setViewVisibility(R.id.amazon_icon, View.GONE);
                    // Shows the hint where the icon was. This id belongs to the two Amazon
                    // layouts; case 2 uses calc_hint_text and every case from 3 on uses
                    // battery_hint_text.
                    remoteViews.setViewVisibility(R.id.amazon_hint_text, View.VISIBLE);
                    // sideDp is computed once and used twice: to size the views here and as intent
                    // extras below. The configure screen therefore receives the same value the
                    // widget was just laid out with.
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    // The explicit component means the tap opens this app's configure activity,
                    // not Amazon. The app to launch travels only as an extra.
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    // Every case sets this extra to true; this class never sends false.
                    intent.putExtra("reconfigure", true);
                    // Only the even cases, which also call IconSquare.apply, add these extras. The
                    // odd cases send the configure intent without them.
                    IconSquare.putExtras(intent, sideDp);
                    // The nested Intent is stored as a Parcelable extra. It is not started here;
                    // it is only carried inside the configure intent, and OpenAmazon builds it
                    // from the context.
                    intent.putExtra("single_tap_action", OpenAmazon.getAmazonIntent(context));
                    // The label is a literal string rather than a string resource, so the resource
                    // system does not translate it.
                    intent.putExtra("action_label", "Open Amazon");
                    // NEW_TASK lets the activity start
                    // without a calling activity stack. CLEAR_TOP clears anything above an
                    // existing WidgetConfigureActivity in that task instead of stacking a second
                    // copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The same flags are used in every branch.
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // Every even case binds the tap to square_box, every odd case to real_work or
                    // test_patan. Each layout must contain the id its case binds.
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    // The same PendingIntent object goes to AppWidgetClickTargets.bindDialogOnly,
                    // so whatever targets that helper binds lead to the same configure launch as
                    // square_box.
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    // Hands the finished views to WidgetCaptureUpdates.update, along with the
                    // platform AppWidgetManager and the widget id. Every view, bitmap and click
                    // change above is made before this call so that the update carries it.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    // Reached only when nothing above threw. The tag is the variant's class name,
                    // so the thirty cases can be told apart in the log.
                    Log.d("OpenAmazon", "widget " + appWidgetId + ": update hint shown");
                    // Returning here still runs the finally block, so the thread is quit on
                    // success as well as on failure.
                    return;
                } catch (Exception e) {
                    // Only Exception is caught. The message and stack trace are logged and run()
                    // returns normally, so a failure before the update call leaves the widget
                    // showing what it showed before. An Error is not caught; it propagates after
                    // the finally block has run.
                    Log.e("OpenAmazon", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // quitSafely lets messages that are already due on the thread's looper finish
                    // and then stops it. Delayed messages that are not yet due, and anything
                    // posted afterwards, are dropped.
                    handlerThread.quitSafely();
                }
            }
            // Amazon "_r" case. Compared with case 0, it calls the blur helper without a radius,
            // skips IconSquare entirely and binds the tap to real_work, as cases 3 and 5 also do.
            case 1: {
                int ignored = OpenAmazonR.defaultValue;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    // This layout is driven with the same background_image, amazon_icon and
                    // amazon_hint_text ids as case 0, so both Amazon layouts must keep those ids.
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_amazon_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.amazon_icon, View.GONE);
                    remoteViews.setViewVisibility(R.id.amazon_hint_text, View.VISIBLE);
                    // No sideDp extras are added in this case, so the configure activity receives
                    // the intent without the IconSquare values the even cases include.
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    // Each variant class supplies its own launch intent: here OpenAmazonR, where
                    // case 0 uses OpenAmazon.
                    intent.putExtra("single_tap_action", OpenAmazonR.getAmazonIntent(context));
                    intent.putExtra("action_label", "Open Amazon");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this
                    // intent's extras, so a repeated hint for the same widget carries the current
                    // nested intent instead of a stale one. FLAG_MUTABLE leaves the PendingIntent
                    // open to fill-in data when it is sent.
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // real_work is the tap target only in the Amazon, calculator and calendar "_r"
                    // cases. The later odd cases and the default use test_patan.
                    remoteViews.setOnClickPendingIntent(R.id.real_work, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenAmazonR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenAmazonR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Calculator square-icon case. It follows case 0 step for step, with its own layout,
            // icon id and hint id.
            case 2: {
                int ignored = OpenCalculator.VARIANT;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight, WidgetConfigureActivity.getRadiusForWidget(appWidgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_calculator_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // calculator is the icon id in both calculator layouts, this one and case 3's.
                    remoteViews.setViewVisibility(R.id.calculator, View.GONE);
                    // calc_hint_text appears only in this case. The calculator "_r" layout in case
                    // 3 shows battery_hint_text instead.
                    remoteViews.setViewVisibility(R.id.calc_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // Both calculator cases take their nested intent from CalcIntentHelper rather
                    // than from the class whose static field was read above.
                    intent.putExtra("single_tap_action", CalcIntentHelper.getCalculatorIntent(context));
                    intent.putExtra("action_label", "Open Calculator");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenCalculator", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenCalculator", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Calculator "_r" case: five-argument blur call, no IconSquare, tap bound to
            // real_work.
            case 3: {
                int ignored = OpenCalculatorR.defaultValue;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_calculator_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.calculator, View.GONE);
                    // battery_hint_text is the hint id every case from here to the default shows,
                    // so each of those layouts must define it.
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    // This is the same CalcIntentHelper call as case 2, so both calculator layouts
                    // launch the same target.
                    intent.putExtra("single_tap_action", CalcIntentHelper.getCalculatorIntent(context));
                    intent.putExtra("action_label", "Open Calculator");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.real_work, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenCalculatorR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenCalculatorR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Calendar square-icon case. Although it is an even case with IconSquare sizing, it
            // calls the five-argument blur overload, so no per-widget radius reaches the helper.
            case 4: {
                // This read is a CalendarLaunchSpec reference rather than an int. The value is
                // discarded like the others.
                CalendarLaunchSpec ignored = OpenCalendar.dateReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_calendar_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // date is the view hidden in both calendar layouts, so the hint takes its
                    // place.
                    remoteViews.setViewVisibility(R.id.date, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // CalendarIntentHelper builds the nested intent for both calendar cases, as
                    // CalcIntentHelper does for the calculator.
                    intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
                    intent.putExtra("action_label", "Open Calendar");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenCalendar", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenCalendar", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Calendar "_r" case, the last one bound to real_work. From case 7 onward the odd
            // cases bind test_patan.
            case 5: {
                // The "_r" calendar variant reads its class's dateChangeReceiver field, which is
                // also a CalendarLaunchSpec.
                CalendarLaunchSpec ignored = OpenCalendarR.dateChangeReceiver;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_calendar_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.date, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    // This is the same helper call as case 4, so the two calendar layouts differ
                    // only in view handling and tap target.
                    intent.putExtra("single_tap_action", CalendarIntentHelper.getCalendarIntent(context));
                    intent.putExtra("action_label", "Open Calendar");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.real_work, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenCalendarR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenCalendarR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Camera square-icon case. Its nested intent is built inline instead of coming from a
            // helper class.
            case 6: {
                int ignored = OpenCamera.VARIANT;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_camera_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.camera, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // STILL_IMAGE_CAMERA is the platform MediaStore action for a camera app in
                    // photo mode. It names no package, so the system chooses the handling app only
                    // when the nested intent is finally started.
                    Intent cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                    // The setFlags call
                    // on the outer intent does not reach this nested intent, so it carries its own
                    // flag for whenever it is started.
                    cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("single_tap_action", cameraIntent);
                    // The label is attached next to the nested intent, so the configure activity
                    // receives both together.
                    intent.putExtra("action_label", "Open Camera");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenCamera", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenCamera", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Camera "_r" case, the first whose tap target is test_patan. It repeats case 6's
            // inline camera intent without IconSquare.
            case 7: {
                int ignored = OpenCameraR.unsetValue;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_camera_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.camera, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    // This is built exactly as in case 6, FLAG_ACTIVITY_NEW_TASK included, so both
                    // camera layouts carry the same action.
                    Intent cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                    cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("single_tap_action", cameraIntent);
                    intent.putExtra("action_label", "Open Camera");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // test_patan is the tap target in every odd case from here on and in the
                    // default, so each of those layouts must define that id.
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenCameraR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenCameraR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // ChatGPT voice square-icon case. It reads no static field before its try block, so
            // ChatGptVoiceWidget is first touched by the getVoiceIntent call inside the try.
            case 8: {
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_chat_gpt_voice);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // The voice layouts reuse the chatgpt icon id, as do the ChatGPT, Copilot and
                    // DeepSeek layouts in cases 10, 11 and 18 to 21.
                    remoteViews.setViewVisibility(R.id.chatgpt, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // The voice target comes from ChatGptVoiceWidget, while case 9 uses
                    // OpenChatGptVoiceR.
                    intent.putExtra("single_tap_action", ChatGptVoiceWidget.getVoiceIntent(context));
                    // The label distinguishes the voice target from the plain "Open ChatGPT" label
                    // of cases 10 and 11.
                    intent.putExtra("action_label", "Open ChatGPT Voice");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenChatGptVoice", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenChatGptVoice", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // ChatGPT voice "_r" case. Like case 8, it reads no static field before its try block.
            case 9: {
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    // open_chat_gpt_voice_r must define chatgpt, battery_hint_text and test_patan,
                    // the ids this case touches.
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_chat_gpt_voice_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.chatgpt, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", OpenChatGptVoiceR.getVoiceIntent(context));
                    intent.putExtra("action_label", "Open ChatGPT Voice");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenChatGptVoiceR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenChatGptVoiceR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // ChatGPT square-icon case. OpenChatgpt both supplies the field read above and builds
            // the nested launch intent from the context.
            case 10: {
                int ignored = OpenChatgpt.NONE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_chatgpt_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.chatgpt, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // buildLaunchIntent takes only the context; the widget id plays no part in
                    // which app the nested intent targets.
                    intent.putExtra("single_tap_action", OpenChatgpt.buildLaunchIntent(context));
                    intent.putExtra("action_label", "Open ChatGPT");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenChatgpt", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenChatgpt", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // ChatGPT "_r" case, bound to test_patan without IconSquare.
            case 11: {
                int ignored = OpenChatgptR.unsetValue;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_chatgpt_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.chatgpt, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    // The launch intent here comes from OpenChatgptR.createLaunchIntent, not from
                    // OpenChatgpt. The two ChatGPT variants each build their own target.
                    intent.putExtra("single_tap_action", OpenChatgptR.createLaunchIntent(context));
                    intent.putExtra("action_label", "Open ChatGPT");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenChatgptR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenChatgptR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Chrome square-icon case, hiding the chrome view and showing battery_hint_text.
            case 12: {
                int ignored = OpenChrome.NONE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_chrome_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.chrome, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // OpenChrome.buildLaunchIntent supplies the nested intent from the context
                    // alone.
                    intent.putExtra("single_tap_action", OpenChrome.buildLaunchIntent(context));
                    intent.putExtra("action_label", "Open Chrome");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenChrome", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenChrome", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Chrome "_r" case. Its launch intent comes from OpenChromeR.createLaunchIntent, and
            // the tap is bound to test_patan.
            case 13: {
                int ignored = OpenChromeR.unsetValue;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_chrome_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.chrome, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", OpenChromeR.createLaunchIntent(context));
                    intent.putExtra("action_label", "Open Chrome");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenChromeR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenChromeR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Claude square-icon case. Its layout name, open_claude_ai, lacks the _you suffix most
            // square-icon layouts carry, yet it still gets IconSquare sizing and the square_box
            // target like every even case.
            case 14: {
                int ignored = OpenClaudeAi.NONE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_claude_ai);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // claude is the icon id in both Claude layouts.
                    remoteViews.setViewVisibility(R.id.claude, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    intent.putExtra("single_tap_action", OpenClaudeAi.buildLaunchIntent(context));
                    intent.putExtra("action_label", "Open Claude");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenClaudeAi", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenClaudeAi", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Claude "_r" case. The nested intent comes from OpenClaudeAiR.getClaudeLaunchIntent,
            // and the tap is bound to test_patan.
            case 15: {
                int ignored = OpenClaudeAiR.ZERO;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_claude_ai_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.claude, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", OpenClaudeAiR.getClaudeLaunchIntent(context));
                    intent.putExtra("action_label", "Open Claude");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenClaudeAiR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenClaudeAiR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Contacts square-icon case. The nested intent comes from OpenContact.contactsIntent,
            // which, unlike most intent builders here, takes no context.
            case 16: {
                int ignored = OpenContact.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_contact_you);
                    int i = 2 ^ 0;
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // contact is the icon id in both contacts layouts.
                    remoteViews.setViewVisibility(R.id.contact, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    intent.putExtra("single_tap_action", OpenContact.contactsIntent());
                    intent.putExtra("action_label", "Open Contacts");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenContact", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenContact", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Contacts "_r" case. OpenContactR.getContactsIntent likewise takes no context.
            case 17: {
                int ignored = OpenContactR.ZERO;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_contact_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.contact, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", OpenContactR.getContactsIntent());
                    intent.putExtra("action_label", "Open Contacts");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenContactR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenContactR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Copilot square-icon case. The layout open_copilot has no _you suffix and hides the
            // chatgpt view id rather than a Copilot-specific one.
            case 18: {
                int ignored = OpenCopilot.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_copilot);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.chatgpt, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // copilotIntent builds the nested launch intent from the context.
                    intent.putExtra("single_tap_action", OpenCopilot.copilotIntent(context));
                    intent.putExtra("action_label", "Open Copilot");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenCopilot", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenCopilot", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Copilot "_r" case. Its nested intent comes from OpenCopilotR.getCopilotLaunchIntent,
            // and its tap is bound to test_patan.
            case 19: {
                int ignored = OpenCopilotR.ZERO;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_copilot_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.chatgpt, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", OpenCopilotR.getCopilotLaunchIntent(context));
                    intent.putExtra("action_label", "Open Copilot");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenCopilotR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenCopilotR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // DeepSeek square-icon case. Its layout, open_deep_seek, also lacks the _you suffix,
            // and it hides the chatgpt view id.
            case 20: {
                int ignored = OpenDeepSeek.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_deep_seek);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.chatgpt, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // deepSeekIntent builds the nested launch intent from the context.
                    intent.putExtra("single_tap_action", OpenDeepSeek.deepSeekIntent(context));
                    intent.putExtra("action_label", "Open DeepSeek");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenDeepSeek", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenDeepSeek", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // DeepSeek "_r" case. Its nested intent comes from OpenDeepSeekR.getLaunchIntent, and
            // its tap is bound to test_patan.
            case 21: {
                int ignored = OpenDeepSeekR.NONE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_deep_seek_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.chatgpt, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", OpenDeepSeekR.getLaunchIntent(context));
                    intent.putExtra("action_label", "Open DeepSeek");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenDeepSeekR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenDeepSeekR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Dialer square-icon case. Like the camera cases, it builds its nested intent inline.
            case 22: {
                int ignored = OpenDial.ZERO_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_dial_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.dial, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // ACTION_DIAL with no data opens the dialer with an empty number and places no
                    // call by itself.
                    Intent dialIntent = new Intent("android.intent.action.DIAL");
                    // This nested intent carries FLAG_ACTIVITY_NEW_TASK itself for
                    // the same reason as the camera intent in case 6.
                    dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("single_tap_action", dialIntent);
                    intent.putExtra("action_label", "Open Dialer");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenDial", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenDial", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Dialer "_r" case. The DIAL intent is built inline as in case 22, with its own
            // NEW_TASK flag, and the tap is bound to test_patan.
            case 23: {
                int ignored = OpenDialR.NONE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_dial_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.dial, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    Intent dialIntent = new Intent("android.intent.action.DIAL");
                    dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("single_tap_action", dialIntent);
                    intent.putExtra("action_label", "Open Dialer");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenDialR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenDialR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Discord square-icon case, hiding the discord view.
            case 24: {
                int ignored = OpenDiscord.ZERO_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_discord_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.discord, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // createDiscordIntent builds the nested launch intent from the context.
                    intent.putExtra("single_tap_action", OpenDiscord.createDiscordIntent(context));
                    intent.putExtra("action_label", "Open Discord");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenDiscord", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenDiscord", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Discord "_r" case. Its nested intent comes from OpenDiscordR.getLaunchIntent, and
            // its tap is bound to test_patan.
            case 25: {
                int ignored = OpenDiscordR.NONE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_discord_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.discord, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", OpenDiscordR.getLaunchIntent(context));
                    intent.putExtra("action_label", "Open Discord");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenDiscordR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenDiscordR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Email square-icon case. The hidden view id is email, while the nested intent and the
            // label both name Gmail.
            case 26: {
                int ignored = OpenEmail.ZERO_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_email_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.email, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // createGmailIntent builds the nested intent from the context; the label below
                    // matches it.
                    intent.putExtra("single_tap_action", OpenEmail.createGmailIntent(context));
                    intent.putExtra("action_label", "Open Gmail");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenEmail", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenEmail", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Email "_r" case. Its nested intent comes from OpenEmailR.getGmailIntent, and its tap
            // is bound to test_patan.
            case 27: {
                int ignored = OpenEmailR.defaultValue;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_email_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.email, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", OpenEmailR.getGmailIntent(context));
                    intent.putExtra("action_label", "Open Gmail");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenEmailR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenEmailR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Facebook square-icon case, the last numbered case. Its static read is DEFAULT_FLAGS.
            case 28: {
                int ignored = OpenFacebook.DEFAULT_FLAGS;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_facebook_you);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    remoteViews.setViewVisibility(R.id.facebook, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(remoteViews, sideDp);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    IconSquare.putExtras(intent, sideDp);
                    // facebookIntent builds the nested launch intent from the context.
                    intent.putExtra("single_tap_action", OpenFacebook.facebookIntent(context));
                    intent.putExtra("action_label", "Open Facebook");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.square_box, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenFacebook", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenFacebook", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    handlerThread.quitSafely();
                }
            }
            // Reached for 29 and for every value outside 0 to 28, including negatives. An
            // out-of-range action therefore draws the Facebook "_r" hint rather than failing.
            default: {
                int ignored = OpenFacebookR.defaultValue;
                try {
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, configLeft, configTop, configWidth, configHeight);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_facebook_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setViewVisibility(R.id.background_image, View.VISIBLE);
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // facebook is the icon id in both Facebook layouts.
                    remoteViews.setViewVisibility(R.id.facebook, View.GONE);
                    remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent = new Intent(context, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", appWidgetId);
                    intent.putExtra("reconfigure", true);
                    // The nested intent comes from OpenFacebookR.getFacebookIntent, matching the
                    // class whose field was read above.
                    intent.putExtra("single_tap_action", OpenFacebookR.getFacebookIntent(context));
                    intent.putExtra("action_label", "Open Facebook");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent activity = WidgetTapIntents.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // Like every odd case after 5, this case binds the tap to test_patan.
                    remoteViews.setOnClickPendingIntent(R.id.test_patan, activity);
                    AppWidgetClickTargets.bindDialogOnly(remoteViews, activity);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, remoteViews);
                    Log.d("OpenFacebookR", "widget " + appWidgetId + ": update hint shown");
                    return;
                } catch (Exception e) {
                    Log.e("OpenFacebookR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // With this last finally, every case in the switch ends by quitting
                    // handlerThread, so no further work should be posted to that thread after
                    // run() returns.
                    handlerThread.quitSafely();
                }
            }
        }
    }
}
