/*
 * Replaces one home-screen widget's normal content with a tappable hint drawn over a blurred cut
 * of the wallpaper. A caller builds the task with a context, a box, a widget id, a HandlerThread
 * and an int selector, then runs it; run switches on the selector and either builds the
 * RemoteViews inline (selectors 0 to 7 and the default) or calls one of the private show...Hint
 * helpers (8 to 28). Every path keeps the same order: blur the wallpaper for the box, inflate the
 * layout, set the bitmap when one came back, switch content views off and a hint view on, wire a
 * tap, hand the views to WidgetCaptureUpdates, then log. Every path ends in a finally that calls
 * quitSafely on the worker thread, so the thread is stopped after this single update whether it
 * worked or threw.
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
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetOvelR;
import com.renroza.liquidglass.widgets.componants.creative.ScreenTimeWidgetR;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou2;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou2R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou3;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou3R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou4;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou4R;
import com.renroza.liquidglass.widgets.componants.digital_clock.ShapeClockYou5;
import com.renroza.liquidglass.widgets.componants.search.SearchAi;
import com.renroza.liquidglass.widgets.componants.search.SearchBox;
import com.renroza.liquidglass.widgets.componants.search.SearchBox2;
import com.renroza.liquidglass.widgets.componants.search.SearchGeminiIncog;
import com.renroza.liquidglass.widgets.componants.search.SearchGeminiIncogR;
import com.renroza.liquidglass.widgets.componants.search.SearchIncGemLen;
import com.renroza.liquidglass.widgets.componants.search.SearchIncGemLenR;
import com.renroza.liquidglass.widgets.componants.search_res.SearchAiR;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar1R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar2R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar4R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar5R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar6R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar7R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar8R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBar9R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBox2R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchBoxR;
import com.renroza.liquidglass.widgets.componants.search_res.SearchGeminiIncog3;
import com.renroza.liquidglass.widgets.componants.search_res.SearchGeminiIncog3R;
import com.renroza.liquidglass.widgets.componants.search_res.SearchOvalR;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Shows the "update" hint on one widget type over a blurred wallpaper background,
 * then stops the worker thread it runs on.
 */
public final class WidgetUpdateTask8 implements Runnable {
    /**
     * Chooses which widget's hint run builds: 0 to 28 each map to one named widget class, and
     * every other value, negatives included, falls to the ShapeClockYou5 default branch.
     */
    public final int widgetType;
    /**
     * Quit through quitSafely at the end of every path in run, so after one run its looper stops;
     * quitSafely lets messages that are already due finish but drops delayed ones, and later posts
     * to a handler on this looper are refused.
     */
    public final HandlerThread workerThread;
    /**
     * The four edges, left, top, right and bottom, are handed unchanged and in that order to
     * WallpaperBlurHelper.getBlurredWallpaperFromConfig; this class never checks or adjusts them,
     * so any ordering or range rule belongs to the helper.
     */
    public final int bottom;
    /**
     * Supplies the package name for each RemoteViews, the AppWidgetManager instance, the blur
     * helper's input, the radius lookup and every tap intent.
     */
    public final Context context;
    public final int left;
    public final int right;
    public final int top;
    /**
     * Identifies the widget whose views are replaced; the same id keys the radius lookup in the
     * variants that pass a radius, goes into the configure intent extras and tap builders, and is
     * printed in each log line.
     */
    public final int widgetId;

    /**
     * Stores its arguments as given with no validation or computation, so every use of them
     * happens later inside run.
     */
    public WidgetUpdateTask8(Context context, int left, int top, int right, int bottom, int widgetId, int radius, HandlerThread thread, int type) {
        this.widgetType = type;
        this.context = context;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.widgetId = widgetId;
        this.workerThread = thread;
    }

    /**
     * Fills the same fields as the other constructor; run reads only stored fields, so either
     * constructor yields the same behaviour for the same stored values.
     */
    public WidgetUpdateTask8(Context context, int left, int top, int right, int bottom, int widgetId, HandlerThread thread, int type) {
        this.widgetType = type;
        this.context = context;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.widgetId = widgetId;
        this.workerThread = thread;
    }

    /**
     * Selector 8. Inflates search_bar6_r, blurs with the five-argument overload so no per-widget
     * radius is read, hides google, google_dot4 and icon_bg, and makes search6_hint_text both the
     * visible hint and the tap target, with SearchBar6R.voiceSearchIntent as its PendingIntent.
     */
    private final void showSearchBar6Hint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchBar6R.ZERO;
        try {
            // Called first and inside the try, so a failure while reading or blurring the
            // wallpaper lands in the catch below and still reaches the finally that stops the
            // thread.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_bar6_r);
            // A null bitmap is tolerated: no bitmap action is recorded, the image view keeps
            // whatever its layout declares, and the hint is still shown, so a missing wallpaper
            // never cancels the update.
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Unlike INVISIBLE, GONE also frees the space, so the hint text can
            // take the room the hidden views used.
            remoteViews.setViewVisibility(R.id.google, View.GONE);
            remoteViews.setViewVisibility(R.id.google_dot4, View.GONE);
            remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.search6_hint_text, View.VISIBLE);
            // The click is bound to the hint view itself, which is the one view this method
            // switches on after hiding the others.
            remoteViews.setOnClickPendingIntent(R.id.search6_hint_text, SearchBar6R.voiceSearchIntent(widgetId, context));
            // Every visibility change and the click are recorded on the RemoteViews before it is
            // handed over, so the widget receives the whole hint state in this one call.
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchBar6R", "SearchBar6R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            // Catches Exception, not Throwable: an Error such as OutOfMemoryError from a large
            // bitmap skips this log and leaves run, though the finally below still quits the
            // thread.
            Log.e("SearchBar6R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Runs after success, after a caught exception and while an Error propagates, so the
            // worker thread is stopped in every outcome.
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 9. Differs from selector 8 in three ways: it passes a per-widget radius to the blur
     * helper, it hides the two containers widget_container and widget_container2 of search_bar7_r,
     * and its tap comes from SearchBar7R.selectAppsIntent on search7_hint_text.
     */
    private final void showSearchBar7Hint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int[] states = SearchBar7R.FIRST_ICON_IDS;
        try {
            // The radius is fetched from WidgetConfigureActivity by widget id when the task runs,
            // not when it is built, so the value used is whatever is stored for this id at that
            // moment.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_bar7_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Both containers are set GONE and the hint VISIBLE as separate recorded actions; they
            // target different views, so their order among themselves does not change the result.
            remoteViews.setViewVisibility(R.id.widget_container, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_container2, View.GONE);
            remoteViews.setViewVisibility(R.id.search7_hint_text, View.VISIBLE);
            // SearchBar7R.selectAppsIntent owns the target and flags of this tap; this method only
            // attaches the result to the hint text.
            remoteViews.setOnClickPendingIntent(R.id.search7_hint_text, SearchBar7R.selectAppsIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchBar7R", "SearchBar7R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchBar7R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 10. Inflates search_bar2_r, the same layout selector 5 uses, and therefore
     * addresses that layout's widget_container and search2_hint_text; the blur uses no radius and
     * the tap goes to SearchBar8R.reconfigureIntent.
     */
    private final void showSearchBar8Hint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchBar8R.defaultValue;
        try {
            // Five-argument overload, so selector 10 never reads a stored radius, unlike selector
            // 11.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_bar2_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.widget_container, View.GONE);
            remoteViews.setViewVisibility(R.id.search2_hint_text, View.VISIBLE);
            // This is the one difference from selector 5 on the same layout and view ids: the
            // PendingIntent comes from SearchBar8R rather than SearchBar2R.
            remoteViews.setOnClickPendingIntent(R.id.search2_hint_text, SearchBar8R.reconfigureIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchBar8R", "SearchBar8R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchBar8R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 11. Uses the same layout, hidden containers, hint view and radius lookup as
     * selector 9; it differs only in taking its PendingIntent from SearchBar9R.reconfigureIntent
     * and in its log tag.
     */
    private final void showSearchBar9Hint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchBar9R.defaultValue;
        try {
            // As in selector 9, the radius read by widget id shapes the blurred bitmap for this
            // widget.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_bar7_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.widget_container, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_container2, View.GONE);
            remoteViews.setViewVisibility(R.id.search7_hint_text, View.VISIBLE);
            // The tap target is search7_hint_text because search_bar7_r is the layout inflated
            // above; a different layout here would need the matching hint id.
            remoteViews.setOnClickPendingIntent(R.id.search7_hint_text, SearchBar9R.reconfigureIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchBar9R", "SearchBar9R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchBar9R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 12. Inflates search_box_r with a radius-free blur, hides searchmain, searchmain2
     * and searchmain3, and attaches SearchBox.createSearchIntent to search_hint_text.
     */
    private final void showSearchBoxHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchBox.BASE_VALUE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_box_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Each content view gets its own GONE call; a view later added to search_box_r stays
            // visible in hint mode unless a matching line is added here.
            remoteViews.setViewVisibility(R.id.searchmain, View.GONE);
            remoteViews.setViewVisibility(R.id.searchmain2, View.GONE);
            remoteViews.setViewVisibility(R.id.searchmain3, View.GONE);
            remoteViews.setViewVisibility(R.id.search_hint_text, View.VISIBLE);
            // The widget class builds the PendingIntent from the widget id and context; this
            // method does not set any extras or flags itself.
            remoteViews.setOnClickPendingIntent(R.id.search_hint_text, SearchBox.createSearchIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchBox", "SearchBox widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchBox", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 13. Uses search_box2_r with the same three searchmain ids and search_hint_text as
     * selector 12, and takes its tap from SearchBox2.buildSearchTapIntent.
     */
    private final void showSearchBox2Hint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchBox2.DEFAULT_COLOR;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_box2_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.searchmain, View.GONE);
            remoteViews.setViewVisibility(R.id.searchmain2, View.GONE);
            remoteViews.setViewVisibility(R.id.searchmain3, View.GONE);
            remoteViews.setViewVisibility(R.id.search_hint_text, View.VISIBLE);
            // Selectors 13 and 14 share this layout and view ids, so the PendingIntent source and
            // log tag are the only things that tell them apart.
            remoteViews.setOnClickPendingIntent(R.id.search_hint_text, SearchBox2.buildSearchTapIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchBox2", "SearchBox2 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchBox2", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 14. Same layout, hidden views and hint view as selector 13; the tap comes from
     * SearchBox2R.createWebSearchIntent instead.
     */
    private final void showSearchBox2RHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchBox2R.ZERO;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_box2_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.searchmain, View.GONE);
            remoteViews.setViewVisibility(R.id.searchmain2, View.GONE);
            remoteViews.setViewVisibility(R.id.searchmain3, View.GONE);
            remoteViews.setViewVisibility(R.id.search_hint_text, View.VISIBLE);
            // SearchBox2R.createWebSearchIntent supplies the PendingIntent, the same method name
            // that SearchBoxR uses for selector 15.
            remoteViews.setOnClickPendingIntent(R.id.search_hint_text, SearchBox2R.createWebSearchIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchBox2R", "SearchBox2R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchBox2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 15. Mirrors selector 12 on search_box_r but takes its tap from
     * SearchBoxR.createWebSearchIntent; both blur without a radius.
     */
    private final void showSearchBoxRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchBoxR.ZERO;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_box_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.searchmain, View.GONE);
            remoteViews.setViewVisibility(R.id.searchmain2, View.GONE);
            remoteViews.setViewVisibility(R.id.searchmain3, View.GONE);
            remoteViews.setViewVisibility(R.id.search_hint_text, View.VISIBLE);
            // The hint view search_hint_text carries the tap, as in the other search-box
            // selectors.
            remoteViews.setOnClickPendingIntent(R.id.search_hint_text, SearchBoxR.createWebSearchIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchBoxR", "SearchBoxR widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchBoxR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 16. Unlike the search-bar helpers it builds the configure intent here instead of
     * asking the widget class: an explicit intent to WidgetConfigureActivity, wrapped by
     * WidgetTapIntents.getActivity and bound to search_main_sq_view rather than to the hint text.
     */
    private final void showSearchGeminiIncogHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchGeminiIncog.DEFAULT_COLOR;
        try {
            // Passes the stored per-widget radius, as every selector built around the configure
            // intent does.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_gemini_incog_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // call_icon_bg, box_view and incognito_search_only are the three views switched off in
            // search_gemini_incog_r; selector 19 hides the same three.
            remoteViews.setViewVisibility(R.id.call_icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.box_view, View.GONE);
            remoteViews.setViewVisibility(R.id.incognito_search_only, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // An explicit component intent: it can only start WidgetConfigureActivity in this
            // package, whatever the extras hold.
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            // "appWidgetId" is the string value of AppWidgetManager.EXTRA_APPWIDGET_ID, so code
            // that reads that constant gets this widget's id.
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            // The extra's value is itself an Intent, carried as a Parcelable, whose action string
            // is that of Intent.ACTION_POWER_USAGE_SUMMARY; this code only stores it and never
            // starts it.
            intent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            // setFlags replaces any earlier flags on the intent with exactly these two; NEW_TASK
            // is required when an activity is started from outside an activity context, and
            // CLEAR_TOP brings an existing WidgetConfigureActivity forward, finishing the
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Intent matching ignores extras, so with FLAG_UPDATE_CURRENT an existing matching
            // PendingIntent keeps its identity but takes these new extras; FLAG_MUTABLE lets the
            // sender fill in further fields when it fires the intent.
            remoteViews.setOnClickPendingIntent(R.id.search_main_sq_view, WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchGeminiIncog", "Battery R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchGeminiIncog", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 17. Inflates search_gemini_incog3_r, hides gemini_icon_bg, grok__icon_bg,
     * chat_gpt_bg and claude_icon_bg, shows battery_hint_text, and binds the same kind of
     * configure intent as selector 16 to search_main_sq_view.
     */
    private final void showSearchGeminiIncog3Hint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchGeminiIncog3.DEFAULT_VALUE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_gemini_incog3_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Four icon backgrounds are switched off here, one more than selector 16 hides in its
            // layout.
            remoteViews.setViewVisibility(R.id.gemini_icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.grok__icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.chat_gpt_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.claude_icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // A new intent is built on every run, so the extras always carry the widget id stored
            // in this task.
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The PendingIntent flags match selector 16, so the extras handling described there
            // applies here too.
            remoteViews.setOnClickPendingIntent(R.id.search_main_sq_view, WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchGeminiIncog3", "Battery R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchGeminiIncog3", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 18. Identical to selector 17 in layout, hidden views, hint view, intent, flags and
     * click target; only the log tag differs.
     */
    private final void showSearchGeminiIncog3RHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchGeminiIncog3R.DEFAULT_VALUE;
        try {
            // Radius lookup by widget id, as in selector 17.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_gemini_incog3_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.gemini_icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.grok__icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.chat_gpt_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.claude_icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews.setOnClickPendingIntent(R.id.search_main_sq_view, WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchGeminiIncog3R", "Battery R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchGeminiIncog3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 19. Identical to selector 16, with search_gemini_incog_r and the same three hidden
     * views, except for its log tag.
     */
    private final void showSearchGeminiIncogRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchGeminiIncogR.DEFAULT_VALUE;
        try {
            // Radius lookup by widget id, as in selector 16.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_gemini_incog_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.call_icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.box_view, View.GONE);
            remoteViews.setViewVisibility(R.id.incognito_search_only, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // Same explicit configure intent with the same three extras and flags as selector 16.
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews.setOnClickPendingIntent(R.id.search_main_sq_view, WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchGeminiIncogR", "Battery R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchGeminiIncogR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 20. Inflates search_inc_gem_len_r but uses the same four icon-background ids,
     * battery_hint_text and search_main_sq_view as selectors 17 and 18, with the same configure
     * intent and PendingIntent flags.
     */
    private final void showSearchIncGemLenHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchIncGemLen.defaultIconColor;
        try {
            // Radius lookup by widget id, as in the other configure-intent selectors.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_inc_gem_len_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.gemini_icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.grok__icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.chat_gpt_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.claude_icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // The configure intent is built exactly as for selector 16: widget id, reconfigure
            // flag and the nested power-usage intent.
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews.setOnClickPendingIntent(R.id.search_main_sq_view, WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchIncGemLen", "Battery R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchIncGemLen", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 21. Same as selector 20 in layout, view ids and intent; it differs only in its log
     * tag.
     */
    private final void showSearchIncGemLenRHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchIncGemLenR.defaultIconColor;
        try {
            // Radius lookup by widget id, as in selector 20.
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_inc_gem_len_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.gemini_icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.grok__icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.chat_gpt_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.claude_icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            Intent intent = new Intent(context, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", widgetId);
            intent.putExtra("reconfigure", true);
            intent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews.setOnClickPendingIntent(R.id.search_main_sq_view, WidgetTapIntents.getActivity(context, widgetId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchIncGemLenR", "Battery R widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchIncGemLenR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 22. Inflates search_oval_r with a radius-free blur, hides the same three ids
     * selector 8 hides (google, google_dot4, icon_bg), shows search_oval_hint_text and binds
     * SearchOvalR.createTapIntent to that same view.
     */
    private final void showSearchOvalHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        int i = SearchOvalR.NONE;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_oval_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.google, View.GONE);
            remoteViews.setViewVisibility(R.id.google_dot4, View.GONE);
            remoteViews.setViewVisibility(R.id.icon_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.search_oval_hint_text, View.VISIBLE);
            // The hint text is the tap target, and the PendingIntent comes entirely from
            // SearchOvalR.
            remoteViews.setOnClickPendingIntent(R.id.search_oval_hint_text, SearchOvalR.createTapIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("SearchOvalR", "SearchOvalR widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("SearchOvalR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 23. Clock variant: inflates shape_clock_you2_r with a radius-free blur, hides
     * imageHour and imageMinute_t, shows mobile_data_hint_text, and binds
     * ShapeClockYou2.createTapIntent to digi_oval.
     */
    private final void showShapeClockYou2Hint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        BatteryDateReceiver batteryDateReceiver = ShapeClockYou2.clockReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you2_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            // Only the hour and minute images are hidden; other views in the clock layout keep the
            // visibility their layout gives them.
            remoteViews.setViewVisibility(R.id.imageHour, View.GONE);
            remoteViews.setViewVisibility(R.id.imageMinute_t, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The tap is bound to digi_oval rather than to mobile_data_hint_text, unlike the
            // search helpers that bind their hint view.
            remoteViews.setOnClickPendingIntent(R.id.digi_oval, ShapeClockYou2.createTapIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("ShapeClockYou2", "ShapeClock2 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ShapeClockYou2", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 24. Same layout and view ids as selector 23; the tap comes from
     * ShapeClockYou2R.createTapIntent.
     */
    private final void showShapeClockYou2RHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        BatteryDateReceiver batteryDateReceiver = ShapeClockYou2R.clockReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you2_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.imageHour, View.GONE);
            remoteViews.setViewVisibility(R.id.imageMinute_t, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // digi_oval again carries the tap, matching selector 23 on the same layout.
            remoteViews.setOnClickPendingIntent(R.id.digi_oval, ShapeClockYou2R.createTapIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("ShapeClockYou2R", "ShapeClock2 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ShapeClockYou2R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 25. Inflates shape_clock_you3_r and uses the same view ids as the you2 paths:
     * imageHour and imageMinute_t hidden, mobile_data_hint_text shown, digi_oval tapped.
     */
    private final void showShapeClockYou3Hint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        BatteryDateReceiver batteryDateReceiver = ShapeClockYou3.timeReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you3_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.imageHour, View.GONE);
            remoteViews.setViewVisibility(R.id.imageMinute_t, View.GONE);
            int i = 2 | 0;
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // ShapeClockYou3.createTapIntent builds the PendingIntent from the widget id and
            // context.
            remoteViews.setOnClickPendingIntent(R.id.digi_oval, ShapeClockYou3.createTapIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("ShapeClockYou3", "ShapeClock3 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ShapeClockYou3", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 26. Same layout and ids as selector 25, with the tap from
     * ShapeClockYou3R.createTapIntent.
     */
    private final void showShapeClockYou3RHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        BatteryDateReceiver batteryDateReceiver = ShapeClockYou3R.timeReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you3_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.imageHour, View.GONE);
            remoteViews.setViewVisibility(R.id.imageMinute_t, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // Binding goes to digi_oval, as in every clock selector.
            remoteViews.setOnClickPendingIntent(R.id.digi_oval, ShapeClockYou3R.createTapIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("ShapeClockYou3R", "ShapeClock3 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ShapeClockYou3R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 27. Inflates shape_clock_you4_r with the same clock view ids as selectors 23 to 26
     * and the tap from ShapeClockYou4.createTapIntent.
     */
    private final void showShapeClockYou4Hint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        BatteryDateReceiver batteryDateReceiver = ShapeClockYou4.timeReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you4_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.imageHour, View.GONE);
            remoteViews.setViewVisibility(R.id.imageMinute_t, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The clock hint keeps the click on digi_oval, so that id must exist in
            // shape_clock_you4_r.
            remoteViews.setOnClickPendingIntent(R.id.digi_oval, ShapeClockYou4.createTapIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("ShapeClockYou4", "ShapeClock4 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ShapeClockYou4", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Selector 28. Same layout and ids as selector 27, with the tap from
     * ShapeClockYou4R.createTapIntent.
     */
    private final void showShapeClockYou4RHint() {
        Context context = this.context;
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        int widgetId = this.widgetId;
        HandlerThread workerThread = this.workerThread;
        BatteryDateReceiver batteryDateReceiver = ShapeClockYou4R.timeReceiver;
        try {
            Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.shape_clock_you4_r);
            if (blurredWallpaperFromConfig != null) {
                remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
            }
            remoteViews.setViewVisibility(R.id.imageHour, View.GONE);
            remoteViews.setViewVisibility(R.id.imageMinute_t, View.GONE);
            remoteViews.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // ShapeClockYou4R supplies the PendingIntent; only the log tag and this call differ
            // from selector 27.
            remoteViews.setOnClickPendingIntent(R.id.digi_oval, ShapeClockYou4R.createTapIntent(widgetId, context));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
            Log.d("ShapeClockYou4R", "ShapeClock4 widget " + widgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("ShapeClockYou4R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Runs the single update chosen by widgetType and returns; every branch, inline or delegated,
     * stops the worker thread before run ends.
     */
    @Override
    public final void run() {
        // For example widgetType 0 takes the ScreenTimeWidgetOvelR branch inline, 8 calls
        // showSearchBar6Hint, 28 calls showShapeClockYou4RHint, and 29 or -1 reach the
        // ShapeClockYou5 default.
        switch (this.widgetType) {
            case 0:
                Context context = this.context;
                int left = this.left;
                int top = this.top;
                int right = this.right;
                int bottom = this.bottom;
                int widgetId = this.widgetId;
                HandlerThread workerThread = this.workerThread;
                int i = ScreenTimeWidgetOvelR.DEFAULT_VALUE;
                try {
                    // Selector 0 passes the per-widget radius to the blur helper; selector 1 below
                    // does not.
                    Bitmap blurredWallpaperFromConfig = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, left, top, right, bottom, WidgetConfigureActivity.getRadiusForWidget(widgetId, context));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_ovel_r);
                    if (blurredWallpaperFromConfig != null) {
                        remoteViews.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig);
                    }
                    // show_if_permission_not_granted is hidden together with the two screen-time
                    // views, so in hint mode it is off whatever condition normally turns it on.
                    remoteViews.setViewVisibility(R.id.screen_time, View.GONE);
                    remoteViews.setViewVisibility(R.id.screen_time_text, View.GONE);
                    remoteViews.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
                    remoteViews.setViewVisibility(R.id.screen_hint_text, View.VISIBLE);
                    // The hint text is the tap target and ScreenTimeWidgetOvelR builds the
                    // reconfigure PendingIntent.
                    remoteViews.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetOvelR.createReconfigurePendingIntent(widgetId, context));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), widgetId, remoteViews);
                    Log.d("ScreenTimeWidgetOvelR", "ScreenTimeWidgetOvelR widget " + widgetId + ": update hint shown");
                    // The return inside try ends the case after the finally runs; without it
                    // control would fall through into case 1 and build and push a second widget's
                    // views.
                    return;
                } catch (Exception e) {
                    Log.e("ScreenTimeWidgetOvelR", "showUpdateHint failed: " + e.getMessage(), e);
                    // The catch must also return, or a failure here would fall through into case
                    // 1.
                    return;
                } finally {
                    // Quits the thread for selector 0 on every outcome, including the two returns
                    // above.
                    workerThread.quitSafely();
                }
            case 1:
                Context context2 = this.context;
                int left2 = this.left;
                int top2 = this.top;
                int right2 = this.right;
                int bottom2 = this.bottom;
                int widgetId2 = this.widgetId;
                HandlerThread workerThread2 = this.workerThread;
                int i2 = ScreenTimeWidgetR.NONE;
                try {
                    // Selector 1 blurs without a radius argument.
                    Bitmap blurredWallpaperFromConfig2 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context2, left2, top2, right2, bottom2);
                    // Selector 1 inflates phone_use_you, not a layout named after its widget
                    // class.
                    RemoteViews remoteViews2 = new RemoteViews(context2.getPackageName(), R.layout.phone_use_you);
                    if (blurredWallpaperFromConfig2 != null) {
                        remoteViews2.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig2);
                    }
                    // The visibility changes are delegated to ScreenTimeWidgetR.showHintOnly, so
                    // which views it hides lives there; the click is still wired here on
                    // screen_hint_text, so that id must stay in phone_use_you.
                    ScreenTimeWidgetR.showHintOnly(remoteViews2);
                    remoteViews2.setOnClickPendingIntent(R.id.screen_hint_text, ScreenTimeWidgetR.buildConfigurePendingIntent(widgetId2, context2));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context2), widgetId2, remoteViews2);
                    Log.d("ScreenTimeWidgetR", "ScreenTimeWidgetR widget " + widgetId2 + ": update hint shown");
                    // Returns so control does not fall through into case 2; the finally still runs
                    // first.
                    return;
                } catch (Exception e) {
                    Log.e("ScreenTimeWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // Quits the thread for selector 1 on every outcome.
                    workerThread2.quitSafely();
                }
            case 2:
                Context context3 = this.context;
                int left3 = this.left;
                int top3 = this.top;
                int right3 = this.right;
                int bottom3 = this.bottom;
                int widgetId3 = this.widgetId;
                HandlerThread workerThread3 = this.workerThread;
                int i3 = SearchAi.BASE_VALUE;
                try {
                    // Selector 2 uses the per-widget radius.
                    Bitmap blurredWallpaperFromConfig3 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context3, left3, top3, right3, bottom3, WidgetConfigureActivity.getRadiusForWidget(widgetId3, context3));
                    // Selector 2 inflates search_gemini_incog3_r, the layout selectors 17 and 18
                    // also use.
                    RemoteViews remoteViews3 = new RemoteViews(context3.getPackageName(), R.layout.search_gemini_incog3_r);
                    if (blurredWallpaperFromConfig3 != null) {
                        remoteViews3.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig3);
                    }
                    // Selectors 2 and 3 hide claude_main, gemini_icon_main and chat_text_main, a
                    // different set of ids from the four icon backgrounds selectors 17 and 18 hide
                    // in the same layout.
                    remoteViews3.setViewVisibility(R.id.claude_main, View.GONE);
                    remoteViews3.setViewVisibility(R.id.gemini_icon_main, View.GONE);
                    remoteViews3.setViewVisibility(R.id.chat_text_main, View.GONE);
                    remoteViews3.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    // Built like the configure intent of selector 16: explicit target, widget id,
                    // reconfigure flag, nested power-usage intent and the same two launch flags.
                    Intent intent = new Intent(context3, WidgetConfigureActivity.class);
                    intent.putExtra("appWidgetId", widgetId3);
                    intent.putExtra("reconfigure", true);
                    intent.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Here the tap is bound to battery_t rather than to search_main_sq_view, with
                    // the same PendingIntent flags.
                    remoteViews3.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(context3, widgetId3, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context3), widgetId3, remoteViews3);
                    Log.d("SearchAi", "Battery R widget " + widgetId3 + ": update hint shown");
                    // Returns so control does not fall into case 3, after the finally has run.
                    return;
                } catch (Exception e) {
                    Log.e("SearchAi", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // Quits the thread for selector 2 on every outcome.
                    workerThread3.quitSafely();
                }
            case 3:
                Context context4 = this.context;
                int left4 = this.left;
                int top4 = this.top;
                int right4 = this.right;
                int bottom4 = this.bottom;
                int widgetId4 = this.widgetId;
                HandlerThread workerThread4 = this.workerThread;
                int i4 = SearchAiR.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig4 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context4, left4, top4, right4, bottom4, WidgetConfigureActivity.getRadiusForWidget(widgetId4, context4));
                    // Selector 3 repeats selector 2 exactly, with the same layout, hidden ids,
                    // configure intent and battery_t click target; only the log tag differs.
                    RemoteViews remoteViews4 = new RemoteViews(context4.getPackageName(), R.layout.search_gemini_incog3_r);
                    if (blurredWallpaperFromConfig4 != null) {
                        remoteViews4.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig4);
                    }
                    remoteViews4.setViewVisibility(R.id.claude_main, View.GONE);
                    remoteViews4.setViewVisibility(R.id.gemini_icon_main, View.GONE);
                    remoteViews4.setViewVisibility(R.id.chat_text_main, View.GONE);
                    remoteViews4.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    Intent intent2 = new Intent(context4, WidgetConfigureActivity.class);
                    intent2.putExtra("appWidgetId", widgetId4);
                    intent2.putExtra("reconfigure", true);
                    intent2.putExtra("single_tap_action", new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Same battery_t binding and flags as selector 2.
                    remoteViews4.setOnClickPendingIntent(R.id.battery_t, WidgetTapIntents.getActivity(context4, widgetId4, intent2, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context4), widgetId4, remoteViews4);
                    Log.d("SearchAiR", "Battery R widget " + widgetId4 + ": update hint shown");
                    // Returns so control does not fall into case 4, after the finally has run.
                    return;
                } catch (Exception e) {
                    Log.e("SearchAiR", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // Quits the thread for selector 3 on every outcome.
                    workerThread4.quitSafely();
                }
            case 4:
                Context context5 = this.context;
                int left5 = this.left;
                int top5 = this.top;
                int right5 = this.right;
                int bottom5 = this.bottom;
                int widgetId5 = this.widgetId;
                HandlerThread workerThread5 = this.workerThread;
                int i5 = SearchBar1R.DEFAULT_VALUE;
                try {
                    // Selector 4 blurs without a radius.
                    Bitmap blurredWallpaperFromConfig5 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context5, left5, top5, right5, bottom5);
                    // Selector 4 inflates search_bar1_r but uses the same widget_container and
                    // search2_hint_text ids that selector 5 uses in search_bar2_r.
                    RemoteViews remoteViews5 = new RemoteViews(context5.getPackageName(), R.layout.search_bar1_r);
                    if (blurredWallpaperFromConfig5 != null) {
                        remoteViews5.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig5);
                    }
                    remoteViews5.setViewVisibility(R.id.widget_container, View.GONE);
                    remoteViews5.setViewVisibility(R.id.search2_hint_text, View.VISIBLE);
                    // SearchBar1R.buildReconfigurePendingIntent supplies the tap for the hint
                    // text.
                    remoteViews5.setOnClickPendingIntent(R.id.search2_hint_text, SearchBar1R.buildReconfigurePendingIntent(widgetId5, context5));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context5), widgetId5, remoteViews5);
                    Log.d("SearchBar1R", "SearchBar1R widget " + widgetId5 + ": update hint shown");
                    // Returns so control does not fall into case 5, after the finally has run.
                    return;
                } catch (Exception e) {
                    Log.e("SearchBar1R", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // Quits the thread for selector 4 on every outcome.
                    workerThread5.quitSafely();
                }
            case 5:
                Context context6 = this.context;
                int left6 = this.left;
                int top6 = this.top;
                int right6 = this.right;
                int bottom6 = this.bottom;
                int widgetId6 = this.widgetId;
                HandlerThread workerThread6 = this.workerThread;
                int i6 = SearchBar2R.DEFAULT_VALUE;
                try {
                    Bitmap blurredWallpaperFromConfig6 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context6, left6, top6, right6, bottom6);
                    // Selector 5 inflates search_bar2_r, the same layout selector 10 uses, with
                    // the same hidden container and hint view.
                    RemoteViews remoteViews6 = new RemoteViews(context6.getPackageName(), R.layout.search_bar2_r);
                    if (blurredWallpaperFromConfig6 != null) {
                        remoteViews6.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig6);
                    }
                    remoteViews6.setViewVisibility(R.id.widget_container, View.GONE);
                    remoteViews6.setViewVisibility(R.id.search2_hint_text, View.VISIBLE);
                    // SearchBar2R.buildReconfigurePendingIntent is where this case differs from
                    // selector 10, which uses SearchBar8R.
                    remoteViews6.setOnClickPendingIntent(R.id.search2_hint_text, SearchBar2R.buildReconfigurePendingIntent(widgetId6, context6));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context6), widgetId6, remoteViews6);
                    Log.d("SearchBar2R", "SearchBar2R widget " + widgetId6 + ": update hint shown");
                    // Returns so control does not fall into case 6, after the finally has run.
                    return;
                } catch (Exception e) {
                    Log.e("SearchBar2R", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // Quits the thread for selector 5 on every outcome.
                    workerThread6.quitSafely();
                }
            case 6:
                Context context7 = this.context;
                int left7 = this.left;
                int top7 = this.top;
                int right7 = this.right;
                int bottom7 = this.bottom;
                int widgetId7 = this.widgetId;
                HandlerThread workerThread7 = this.workerThread;
                int i7 = SearchBar4R.defaultIconColor;
                try {
                    Bitmap blurredWallpaperFromConfig7 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context7, left7, top7, right7, bottom7);
                    // Selector 6 inflates search_bar4_r with a radius-free blur.
                    RemoteViews remoteViews7 = new RemoteViews(context7.getPackageName(), R.layout.search_bar4_r);
                    if (blurredWallpaperFromConfig7 != null) {
                        remoteViews7.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig7);
                    }
                    // As in selector 1, the visibility changes are delegated to the widget class;
                    // this case wires only the click, on search4_hint_text.
                    SearchBar4R.showHintOnly(remoteViews7);
                    // SearchBar4R.createConfigureIntent builds the PendingIntent;
                    // search4_hint_text must exist in search_bar4_r for the binding to land.
                    remoteViews7.setOnClickPendingIntent(R.id.search4_hint_text, SearchBar4R.createConfigureIntent(widgetId7, context7));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context7), widgetId7, remoteViews7);
                    Log.d("SearchBar4R", "SearchBar4R widget " + widgetId7 + ": update hint shown");
                    // Returns so control does not fall into case 7, after the finally has run.
                    return;
                } catch (Exception e) {
                    Log.e("SearchBar4R", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // Quits the thread for selector 6 on every outcome.
                    workerThread7.quitSafely();
                }
            case 7:
                Context context8 = this.context;
                int left8 = this.left;
                int top8 = this.top;
                int right8 = this.right;
                int bottom8 = this.bottom;
                int widgetId8 = this.widgetId;
                HandlerThread workerThread8 = this.workerThread;
                int i8 = SearchBar5R.initialValue;
                try {
                    Bitmap blurredWallpaperFromConfig8 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context8, left8, top8, right8, bottom8);
                    // Selector 7 inflates search_bar5_r with a radius-free blur.
                    RemoteViews remoteViews8 = new RemoteViews(context8.getPackageName(), R.layout.search_bar5_r);
                    if (blurredWallpaperFromConfig8 != null) {
                        remoteViews8.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig8);
                    }
                    remoteViews8.setViewVisibility(R.id.widget_container, View.GONE);
                    // googlr_mix_bg is hidden in addition to widget_container, so two views are
                    // switched off before search5_hint_text is shown.
                    remoteViews8.setViewVisibility(R.id.googlr_mix_bg, View.GONE);
                    remoteViews8.setViewVisibility(R.id.search5_hint_text, View.VISIBLE);
                    // SearchBar5R.createConfigureIntent supplies the tap for the hint text.
                    remoteViews8.setOnClickPendingIntent(R.id.search5_hint_text, SearchBar5R.createConfigureIntent(widgetId8, context8));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context8), widgetId8, remoteViews8);
                    Log.d("SearchBar5R", "SearchBar5R widget " + widgetId8 + ": update hint shown");
                    // Returns so control does not fall into case 8, after the finally has run.
                    return;
                } catch (Exception e) {
                    Log.e("SearchBar5R", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // Quits the thread for selector 7 on every outcome.
                    workerThread8.quitSafely();
                }
            // Selectors 8 to 28 each delegate to a private helper that repeats the inline pattern
            // and quits the thread in its own finally, so these returns only leave the switch.
            case 8:
                showSearchBar6Hint();
                return;
            case 9:
                showSearchBar7Hint();
                return;
            case 10:
                showSearchBar8Hint();
                return;
            case 11:
                showSearchBar9Hint();
                return;
            case 12:
                showSearchBoxHint();
                return;
            case 13:
                showSearchBox2Hint();
                return;
            case 14:
                showSearchBox2RHint();
                return;
            case 15:
                showSearchBoxRHint();
                return;
            case 16:
                showSearchGeminiIncogHint();
                return;
            case 17:
                showSearchGeminiIncog3Hint();
                return;
            case 18:
                showSearchGeminiIncog3RHint();
                return;
            case 19:
                showSearchGeminiIncogRHint();
                return;
            case 20:
                showSearchIncGemLenHint();
                return;
            case 21:
                showSearchIncGemLenRHint();
                return;
            case 22:
                showSearchOvalHint();
                return;
            case 23:
                showShapeClockYou2Hint();
                return;
            case 24:
                showShapeClockYou2RHint();
                return;
            case 25:
                showShapeClockYou3Hint();
                return;
            case 26:
                showShapeClockYou3RHint();
                return;
            case 27:
                showShapeClockYou4Hint();
                return;
            case 28:
                showShapeClockYou4RHint();
                return;
            // Reached by any value outside 0 to 28, for example 29 or -1, and draws the
            // ShapeClockYou5 hint, so no selector value leaves the thread running.
            default:
                Context context9 = this.context;
                int left9 = this.left;
                int top9 = this.top;
                int right9 = this.right;
                int bottom9 = this.bottom;
                int widgetId9 = this.widgetId;
                HandlerThread workerThread9 = this.workerThread;
                BatteryDateReceiver batteryDateReceiver = ShapeClockYou5.tickReceiver;
                try {
                    // The default branch blurs without a radius, like the other clock selectors.
                    Bitmap blurredWallpaperFromConfig9 = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context9, left9, top9, right9, bottom9);
                    // Inflates shape_clock_you5_r and uses the same clock view ids as selectors 23
                    // to 28.
                    RemoteViews remoteViews9 = new RemoteViews(context9.getPackageName(), R.layout.shape_clock_you5_r);
                    if (blurredWallpaperFromConfig9 != null) {
                        remoteViews9.setImageViewBitmap(R.id.background_image, blurredWallpaperFromConfig9);
                    }
                    remoteViews9.setViewVisibility(R.id.imageHour, View.GONE);
                    remoteViews9.setViewVisibility(R.id.imageMinute_t, View.GONE);
                    remoteViews9.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
                    // The tap is bound to digi_oval with ShapeClockYou5.createTapIntent, as in the
                    // other clock selectors.
                    remoteViews9.setOnClickPendingIntent(R.id.digi_oval, ShapeClockYou5.createTapIntent(widgetId9, context9));
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context9), widgetId9, remoteViews9);
                    Log.d("ShapeClockYou5", "ShapeClock5 widget " + widgetId9 + ": update hint shown");
                    // The last branch, so this return only ends run; the finally still runs first.
                    return;
                } catch (Exception e) {
                    Log.e("ShapeClockYou5", "showUpdateHint failed: " + e.getMessage(), e);
                    return;
                } finally {
                    // Quits the thread for the default branch on every outcome.
                    workerThread9.quitSafely();
                }
        }
    }
}
