/*
 * Redraws one app-shortcut home-screen widget in a hint state, then ends the HandlerThread it was
 * given. run picks one of thirty branches by appIndex. Each branch builds a fresh RemoteViews from
 * that app's layout and puts a blurred wallpaper bitmap behind it when one is returned. It hides
 * the app's icon view, shows battery_hint_text, and binds a tap to a PendingIntent that opens
 * WidgetConfigureActivity in reconfigure mode, carrying the app's launch intent and a label.
 * Icon-square variants also size the icon square and bind the tap to square_box; the R variants
 * skip sizing and bind test_patan, or real_work for Perplexity R. Exceptions are logged under the
 * component's class-name tag and not rethrown.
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
import com.renroza.liquidglass.widgets.componants.apps.OpenFileManager;
import com.renroza.liquidglass.widgets.componants.apps.OpenGallery;
import com.renroza.liquidglass.widgets.componants.apps.OpenGoogle;
import com.renroza.liquidglass.widgets.componants.apps.OpenGoogleLense;
import com.renroza.liquidglass.widgets.componants.apps.OpenGrok;
import com.renroza.liquidglass.widgets.componants.apps.OpenIncognito;
import com.renroza.liquidglass.widgets.componants.apps.OpenInsta;
import com.renroza.liquidglass.widgets.componants.apps.OpenMXPlayer;
import com.renroza.liquidglass.widgets.componants.apps.OpenMap;
import com.renroza.liquidglass.widgets.componants.apps.OpenMessage;
import com.renroza.liquidglass.widgets.componants.apps.OpenNetflix;
import com.renroza.liquidglass.widgets.componants.apps.OpenPerplexity;
import com.renroza.liquidglass.widgets.componants.apps.OpenPhotos;
import com.renroza.liquidglass.widgets.componants.apps.OpenPlaystore;
import com.renroza.liquidglass.widgets.componants.apps.OpenReddit;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenFileManagerR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenGalleryR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenGoogleLenseR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenGoogleR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenGrokR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenIncognitoR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenInstaR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenMXPlayerR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenMapR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenMessageR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenNetflixR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenPerplexityR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenPhotosR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenPlaystoreR;
import com.renroza.liquidglass.widgets.componants.apps_res.OpenRedditR;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * WidgetUpdateHintTask2
 * shows the update hint on an app shortcut widget and makes a tap open the widget configuration
 */
public final class WidgetUpdateHintTask2 implements Runnable {
    /**
     * Selects the branch in run. Indexes 0 through 28 each have an explicit case; every other
     * value, such as 29 or -1, falls to default and draws the Reddit R layout. For example, 7 goes
     * to showGoogleHintR and 28 goes to showRedditHint.
     */
    public final int appIndex;
    /**
     * Every branch of run ends with quitSafely on this thread in a finally block. After one run,
     * the thread's looper stops once the messages already due have been handled, so one instance
     * and one thread serve one update. The task never starts the thread.
     */
    public final HandlerThread handlerThread;
    /**
     * Read in three places: to size the icon square in the icon-square variants, as the
     * EXTRA_APPWIDGET_ID extra and PendingIntent argument, and as the target of
     * WidgetCaptureUpdates.update.
     */
    public final int appWidgetId;
    /**
     * cropHeight, cropWidth, cropTop and cropLeft are only read to be passed unchanged to
     * WallpaperBlurHelper.getBlurredWallpaperFromConfig, in the order left, top, width, height.
     * Nothing here checks their range, sign or whether width or height is zero.
     */
    public final int cropHeight;
    public final int cropWidth;
    public final int cropTop;
    public final int cropLeft;
    /**
     * Supplies the package name for each RemoteViews, the explicit component for the configure
     * intent, the AppWidgetManager instance, and the argument for the launch-intent builders that
     * take a context.
     */
    public final Context context;
    /**
     * The parameter order differs from the field order: context, cropLeft, cropTop, cropWidth,
     * cropHeight, appWidgetId, thread, appIndex. Callers must follow it, because swapping two int
     * arguments still compiles. Nothing is checked here. A null context fails inside run's try
     * block and is only logged, while a null thread would throw from the finally block out of run.
     */
    public WidgetUpdateHintTask2(Context context, int cropLeft, int cropTop, int cropWidth, int cropHeight, int appWidgetId, HandlerThread thread, int appIndex) { this.appIndex = appIndex; this.context = context; this.cropLeft = cropLeft; this.cropTop = cropTop; this.cropWidth = cropWidth; this.cropHeight = cropHeight; this.appWidgetId = appWidgetId; this.handlerThread = thread; }
    /**
     * Executes exactly one branch. Cases 0 to 4 and default are written inline; cases 5 to 28 call
     * private methods with the same flow. Each branch has its own try/catch/finally and is
     * followed by break, so quitSafely runs once per call whichever branch is taken.
     */
    @Override
    public final void run() {
        // Index map: 0/1 file manager and its R form, 2/3 gallery, 4 Google, 5/6 Google Lens, 7
        // Google R, then plain/R pairs from 8: Grok, Incognito, Instagram, MX Player, Maps,
        // Messages, Netflix, Perplexity, Photos, Play Store, 28 Reddit. Default draws Reddit R.
        // Google and Google R are not adjacent: 4 and 7.
        switch  (appIndex)
        {
            // File manager, icon-square variant. Uses layout open_file_manager_you, sizes the icon
            // square, and binds the tap to square_box.
            case 0: {
                // Local copies of the final fields, scoped by the case's own braces so the next
                // case can declare the same names. They hold the same values as the fields.
                final Context context = this.context;
                final int cropLeft = this.cropLeft;
                final int cropTop = this.cropTop;
                final int cropWidth = this.cropWidth;
                final int cropHeight = this.cropHeight;
                final int appWidgetId = this.appWidgetId;
                final HandlerThread handlerThread = this.handlerThread;

                final int DEFAULT_FLAGS = OpenFileManager.DEFAULT_FLAGS;
                // The try block spans everything from the blur to the widget update. An exception
                // in any earlier step means this run sends no update for the widget, and the
                // finally block still quits the thread.
                try {
                    // The result can be null, which the next check handles. No other property of
                    // the bitmap is checked before use.
                    Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

                    // A new RemoteViews carries only the operations recorded below on top of the
                    // layout's XML defaults. That is why visibility is set explicitly on every run
                    // rather than relying on an earlier state.
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_file_manager_you);
                    // With a null bitmap, background_image keeps whatever visibility the layout
                    // declares. With a bitmap, the view is made visible and the bitmap is written
                    // into the RemoteViews, so its size counts toward what is sent to the widget
                    // host.
                    if (bitmap != null) {
                        views.setViewVisibility(R.id.background_image, View.VISIBLE);
                        views.setImageViewBitmap(R.id.background_image, bitmap);
                    }
                    // Hides the icon view file and shows battery_hint_text in its place. Both
                    // calls are needed because the XML defaults are what the new RemoteViews
                    // starts from.
                    views.setViewVisibility(R.id.file, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // sideDp is computed once and used twice: apply sizes the drawn square, and
                    // putExtras later copies the same value into the configure intent. The screen
                    // that opens therefore receives the size the widget was drawn with.
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(views, sideDp);

                    // The intent names WidgetConfigureActivity explicitly, and EXTRA_APPWIDGET_ID
                    // is the platform's standard "appWidgetId" key. The boolean "reconfigure"
                    // extra is set to true.
                    Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
                    reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    reconfigureIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(reconfigureIntent, sideDp);
                    // The file-manager launch intent is built now and stored as a nested
                    // Parcelable extra under single_tap_action, next to the string "Open Files"
                    // under action_label.
                    reconfigureIntent.putExtra("single_tap_action", OpenFileManager.fileManagerIntent());
                    reconfigureIntent.putExtra("action_label", "Open Files");
                    // setFlags replaces the whole flag set rather than adding to it, so the intent
                    // ends with exactly NEW_TASK | CLEAR_TOP = 0x10000000 | 0x04000000 =
                    // 0x14000000. NEW_TASK is required to start an activity from a non-activity
                    // context. CLEAR_TOP closes any activities above an existing instance of the
                    // target in its task.
                    reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // FLAG_UPDATE_CURRENT (0x08000000) makes a matching existing PendingIntent
                    // keep its identity but take these new extras, such as a changed sideDp.
                    // FLAG_MUTABLE (0x02000000) lets the fill-in intent change it. Combined with
                    // OR, the value is 0x0A000000. The widget id is passed to the helper as well
                    // as stored in the extras.
                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // The tap is bound to square_box, and the same PendingIntent is then passed to
                    // AppWidgetClickTargets.bindDialogOnly.
                    views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
                    AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

                    // Sends the finished views for this single widget id. Nothing after this call
                    // changes the views.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);

                    // Reached only when no exception was thrown. For widget 42 it logs "widget 42:
                    // update hint shown" under tag OpenFileManager.
                    Log.d("OpenFileManager", "widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    // Catches Exception only; an Error still propagates after the finally block.
                    // When getMessage() returns null, string concatenation writes "showUpdateHint
                    // failed: null", and the stack trace is still attached.
                    Log.e("OpenFileManager", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // Runs on success, after a caught exception and before an Error propagates.
                    // Messages already due are still processed; delayed messages with future due
                    // times are not delivered.
                    handlerThread.quitSafely();
                }
                break;
            }
            // File manager R variant. It has no icon-square sizing and no sideDp extra, uses
            // layout open_file_manager_r, and binds the tap to test_patan instead of square_box.
            case 1: {
                final Context context = this.context;
                final int cropLeft = this.cropLeft;
                final int cropTop = this.cropTop;
                final int cropWidth = this.cropWidth;
                final int cropHeight = this.cropHeight;
                final int appWidgetId = this.appWidgetId;
                final HandlerThread handlerThread = this.handlerThread;

                final int defaultValue = OpenFileManagerR.defaultValue;
                try {
                    Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

                    // The R layout also has background_image, file and battery_hint_text ids,
                    // since the same three ids are set here as in case 0.
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_file_manager_r);
                    if (bitmap != null) {
                        views.setViewVisibility(R.id.background_image, View.VISIBLE);
                        views.setImageViewBitmap(R.id.background_image, bitmap);
                    }
                    views.setViewVisibility(R.id.file, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
                    reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    reconfigureIntent.putExtra("reconfigure", true);
                    // Unlike case 0, the launch intent comes from
                    // OpenFileManagerR.getFileManagerIntent(), which takes no context. The label
                    // is the same "Open Files".
                    reconfigureIntent.putExtra("single_tap_action", OpenFileManagerR.getFileManagerIntent());
                    reconfigureIntent.putExtra("action_label", "Open Files");
                    reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // test_patan is the click target in this layout. The configure intent carries
                    // no icon-square extras because IconSquare is not called in this branch.
                    views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
                    AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

                    // The same update path as the icon-square variants; only the layout and the
                    // bindings differ.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);

                    Log.d("OpenFileManagerR", "widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    // Logged under tag OpenFileManagerR, so failures can be told apart from case 0
                    // in logcat.
                    Log.e("OpenFileManagerR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    handlerThread.quitSafely();
                }
                break;
            }
            // Gallery, icon-square variant, using layout open_gallery_you. It hides the gallery
            // view and binds square_box.
            case 2: {
                final Context context = this.context;
                final int cropLeft = this.cropLeft;
                final int cropTop = this.cropTop;
                final int cropWidth = this.cropWidth;
                final int cropHeight = this.cropHeight;
                final int appWidgetId = this.appWidgetId;
                final HandlerThread handlerThread = this.handlerThread;

                final int DEFAULT_FLAGS = OpenGallery.DEFAULT_FLAGS;
                try {
                    Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_gallery_you);
                    if (bitmap != null) {
                        views.setViewVisibility(R.id.background_image, View.VISIBLE);
                        views.setImageViewBitmap(R.id.background_image, bitmap);
                    }
                    views.setViewVisibility(R.id.gallery, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // The size is looked up per widget id, so two gallery widgets of different
                    // sizes get separate values. The same number goes to apply and to the
                    // configure intent extras.
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(views, sideDp);

                    Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
                    reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    reconfigureIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(reconfigureIntent, sideDp);
                    // The launch intent comes from OpenGallery.galleryIntent(), with no context
                    // argument, and is labelled "Open Gallery".
                    reconfigureIntent.putExtra("single_tap_action", OpenGallery.galleryIntent());
                    reconfigureIntent.putExtra("action_label", "Open Gallery");
                    reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // Same click wiring as case 0: square_box plus bindDialogOnly with one shared
                    // PendingIntent.
                    views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
                    AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);

                    Log.d("OpenGallery", "widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("OpenGallery", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    handlerThread.quitSafely();
                }
                break;
            }
            // Gallery R variant, using layout open_gallery_r. It has no sizing and binds the tap
            // to test_patan.
            case 3: {
                final Context context = this.context;
                final int cropLeft = this.cropLeft;
                final int cropTop = this.cropTop;
                final int cropWidth = this.cropWidth;
                final int cropHeight = this.cropHeight;
                final int appWidgetId = this.appWidgetId;
                final HandlerThread handlerThread = this.handlerThread;

                final int DEFAULT_VALUE = OpenGalleryR.DEFAULT_VALUE;
                try {
                    Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_gallery_r);
                    if (bitmap != null) {
                        views.setViewVisibility(R.id.background_image, View.VISIBLE);
                        views.setImageViewBitmap(R.id.background_image, bitmap);
                    }
                    views.setViewVisibility(R.id.gallery, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
                    reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    reconfigureIntent.putExtra("reconfigure", true);
                    // The launch intent is built by OpenGalleryR.createGalleryIntent(), with the
                    // same "Open Gallery" label as case 2.
                    reconfigureIntent.putExtra("single_tap_action", OpenGalleryR.createGalleryIntent());
                    reconfigureIntent.putExtra("action_label", "Open Gallery");
                    reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // The R layouts use test_patan as the click target. Apart from Perplexity R,
                    // which uses real_work, every R branch in this class binds this id.
                    views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
                    AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);

                    Log.d("OpenGalleryR", "widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("OpenGalleryR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    handlerThread.quitSafely();
                }
                break;
            }
            // Google, icon-square variant, using layout open_google_you. It hides the google view.
            // Its R counterpart is index 7, not 5.
            case 4: {
                final Context context = this.context;
                final int cropLeft = this.cropLeft;
                final int cropTop = this.cropTop;
                final int cropWidth = this.cropWidth;
                final int cropHeight = this.cropHeight;
                final int appWidgetId = this.appWidgetId;
                final HandlerThread handlerThread = this.handlerThread;

                final int DEFAULT_VALUE = OpenGoogle.DEFAULT_VALUE;
                try {
                    Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_google_you);
                    if (bitmap != null) {
                        views.setViewVisibility(R.id.background_image, View.VISIBLE);
                        views.setImageViewBitmap(R.id.background_image, bitmap);
                    }
                    views.setViewVisibility(R.id.google, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    // Sizing happens before the intent is built because putExtras below needs the
                    // same sideDp value.
                    int sideDp = IconSquare.sideDp(context, appWidgetId);
                    IconSquare.apply(views, sideDp);

                    Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
                    reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    reconfigureIntent.putExtra("reconfigure", true);
                    IconSquare.putExtras(reconfigureIntent, sideDp);
                    // OpenGoogle.buildLaunchIntent takes the context, so the intent it returns can
                    // depend on device state at the time the hint is drawn. It is labelled "Open
                    // Google".
                    reconfigureIntent.putExtra("single_tap_action", OpenGoogle.buildLaunchIntent(context));
                    reconfigureIntent.putExtra("action_label", "Open Google");
                    reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // The icon-square click target is square_box, and bindDialogOnly receives the
                    // same PendingIntent.
                    views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
                    AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);

                    Log.d("OpenGoogle", "widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    Log.e("OpenGoogle", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    handlerThread.quitSafely();
                }
                break;
            }
            // Indexes 5 through 28 each call a private method with the same blur, hide, show,
            // bind, update and quit flow. Each method owns its own try/finally, so run adds no
            // handling around these calls.
            case 5:
                showGoogleLenseHint();
                break;
            case 6:
                showGoogleLenseRHint();
                break;
            // Index 7 is Google R, drawn by showGoogleHintR, even though the plain Google widget
            // is index 4.
            case 7:
                showGoogleHintR();
                break;
            case 8:
                showGrokHint();
                break;
            case 9:
                showGrokRHint();
                break;
            case 10:
                showIncognitoHint();
                break;
            case 11:
                showIncognitoRHint();
                break;
            case 12:
                showInstagramHint();
                break;
            case 13:
                showInstagramRHint();
                break;
            case 14:
                showMxPlayerHint();
                break;
            case 15:
                showMxPlayerRHint();
                break;
            case 16:
                showMapsHint();
                break;
            case 17:
                showMapsRHint();
                break;
            case 18:
                showMessagesHint();
                break;
            case 19:
                showMessagesRHint();
                break;
            case 20:
                showNetflixHint();
                break;
            case 21:
                showNetflixRHint();
                break;
            case 22:
                showPerplexityHint();
                break;
            case 23:
                showPerplexityRHint();
                break;
            case 24:
                showPhotosHint();
                break;
            case 25:
                showPhotosRHint();
                break;
            case 26:
                showPlayStoreHint();
                break;
            case 27:
                showPlayStoreRHint();
                break;
            // Index 28 is the plain Reddit widget. Any index not matched above, including 29 and
            // negative values, falls through to default and draws the Reddit R widget.
            case 28:
                showRedditHint();
                break;
            // Reddit R, reached for every appIndex outside 0 to 28. It uses layout open_reddit_r,
            // does no sizing, and binds the tap to test_patan.
            default: {
                final Context context = this.context;
                final int cropLeft = this.cropLeft;
                final int cropTop = this.cropTop;
                final int cropWidth = this.cropWidth;
                final int cropHeight = this.cropHeight;
                final int appWidgetId = this.appWidgetId;
                final HandlerThread handlerThread = this.handlerThread;

                final int DEFAULT_FLAG = OpenRedditR.DEFAULT_FLAG;
                try {
                    Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

                    // Because every unknown index ends here, a caller passing a wrong index still
                    // gets a drawn widget. That widget shows the Reddit R layout and the Reddit
                    // launch intent, not an error.
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_reddit_r);
                    if (bitmap != null) {
                        views.setViewVisibility(R.id.background_image, View.VISIBLE);
                        views.setImageViewBitmap(R.id.background_image, bitmap);
                    }
                    // Hides the reddit view and shows battery_hint_text, the same pair that
                    // showRedditHint sets on the icon-square layout.
                    views.setViewVisibility(R.id.reddit, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

                    Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
                    reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    reconfigureIntent.putExtra("reconfigure", true);
                    // OpenRedditR.getRedditIntent takes the context; the result is stored under
                    // single_tap_action with the label "Open Reddit".
                    reconfigureIntent.putExtra("single_tap_action", OpenRedditR.getRedditIntent(context));
                    reconfigureIntent.putExtra("action_label", "Open Reddit");
                    reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
                    AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(context), appWidgetId, views);

                    Log.d("OpenRedditR", "widget " + appWidgetId + ": update hint shown");
                } catch (Exception e) {
                    // Logged under tag OpenRedditR, which matches index 29, -1 or any other
                    // unmatched value.
                    Log.e("OpenRedditR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    handlerThread.quitSafely();
                }
                break;
            }
        }
    }

    /**
     * Index 5, Google Lens, icon-square variant. Uses layout open_google_lense, hides g_lense_app,
     * sizes the square, and binds square_box. It follows case 0's order: blur, hide and show,
     * size, intent, PendingIntent, update, then quit the thread in finally.
     */
    private void showGoogleLenseHint() {
        // Plain local copies of the fields; they are not final here, unlike in the switch cases,
        // but none is reassigned.
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenGoogleLense.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_google_lense);
            if (bitmap != null) {
                // Written with the fully qualified android.view.View; it is the same class as the
                // imported View used elsewhere.
                views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.g_lense_app, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // One sideDp value feeds both IconSquare.apply and IconSquare.putExtras, keeping the
            // drawn square and the configure extras in step.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // OpenGoogleLense.buildLaunchIntent(context) is stored as the tap action, labelled
            // "Open Google Lens".
            reconfigureIntent.putExtra("single_tap_action", OpenGoogleLense.buildLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Google Lens");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            // The manager is fetched into a local here, while the switch cases call getInstance
            // inline; both pass the same instance to WidgetCaptureUpdates.update.
            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenGoogleLense", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenGoogleLense", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // Reached on success or after a logged exception, so the handler thread is always
            // asked to quit.
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 6, Google Lens R. Uses layout open_google_lense_r, hides the same g_lense_app id as
     * index 5, and skips sizing.
     */
    private void showGoogleLenseRHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenGoogleLenseR.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_google_lense_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.g_lense_app, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // The tap action comes from OpenGoogleLenseR.createGoogleLensIntent(context); the
            // label matches index 5.
            reconfigureIntent.putExtra("single_tap_action", OpenGoogleLenseR.createGoogleLensIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Google Lens");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // test_patan is the click target and bindDialogOnly receives the same PendingIntent.
            // No IconSquare extras are in the configure intent.
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenGoogleLenseR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenGoogleLenseR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 7, Google R. Uses layout open_google_r and hides the google view; it has no sizing and
     * binds the tap to test_patan.
     */
    private void showGoogleHintR() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenGoogleR.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_google_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.google, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // OpenGoogleR.createGoogleIntent(context) builds the tap action, labelled "Open
            // Google" like index 4.
            reconfigureIntent.putExtra("single_tap_action", OpenGoogleR.createGoogleIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Google");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenGoogleR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            // The tag OpenGoogleR separates these failures from the plain Google widget drawn by
            // case 4.
            Log.e("OpenGoogleR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 8, Grok, icon-square variant. Uses layout open_grok, hides the grok view, and binds
     * square_box.
     */
    private void showGrokHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenGrok.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_grok);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, android.view.View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.grok, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // sideDp is looked up from the widget id and applied before the intent is built, since
            // putExtras needs the same value.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // OpenGrok.buildLaunchIntent(context) supplies the tap action, labelled "Open Grok".
            reconfigureIntent.putExtra("single_tap_action", OpenGrok.buildLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Grok");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenGrok", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenGrok", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 9, Grok R. Uses layout open_grok_r; it has no sizing and binds the tap to test_patan.
     */
    private void showGrokRHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenGrokR.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_grok_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.grok, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // The tap action comes from OpenGrokR.createLaunchIntent(context), with the same "Open
            // Grok" label as index 8.
            reconfigureIntent.putExtra("single_tap_action", OpenGrokR.createLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Grok");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenGrokR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            // Failures are logged under tag OpenGrokR with the stack trace; the thread is still
            // quit in finally.
            Log.e("OpenGrokR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 10, Incognito, icon-square variant. Uses layout open_incognito and hides the view with
     * id google, not a separate incognito id. It is one of the two branches, with index 11, that
     * build the tap action inline instead of calling a component class.
     */
    private void showIncognitoHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenIncognito.ZERO;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_incognito);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.google, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // Sizing runs before the intent is built so the same sideDp is both drawn and put into
            // the extras.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // This intent has only an action string: no package or component. It is therefore
            // implicit, and whichever installed app declares that action handles it when it is
            // started. Nothing here checks that such an app exists.
            Intent privateTabIntent = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
            // addFlags ORs onto the fresh intent's flags, which start at 0, so the nested intent
            // carries exactly FLAG_ACTIVITY_NEW_TASK = 0x10000000. That flag is needed to start an
            // activity from a non-activity context.
            privateTabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The nested intent is stored under single_tap_action with the label "Open Incognito".
            // It is not started here.
            reconfigureIntent.putExtra("single_tap_action", privateTabIntent);
            reconfigureIntent.putExtra("action_label", "Open Incognito");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenIncognito", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenIncognito", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 11, Incognito R. Uses layout open_incognito_r and hides the google view; it has no
     * sizing and binds the tap to test_patan.
     */
    private void showIncognitoRHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenIncognitoR.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_incognito_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.google, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // Builds the same implicit private-tab intent as index 10, with the same action string
            // and NEW_TASK flag, so both widget forms carry an identical tap action.
            Intent privateTabIntent = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
            privateTabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reconfigureIntent.putExtra("single_tap_action", privateTabIntent);
            reconfigureIntent.putExtra("action_label", "Open Incognito");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // The R click target is test_patan, and bindDialogOnly receives the same
            // PendingIntent.
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenIncognitoR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenIncognitoR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 12, Instagram, icon-square variant. Uses layout open_insta_you, hides the instagram
     * view, and binds square_box.
     */
    private void showInstagramHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenInsta.ZERO;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_insta_you);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.instagram, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // The per-widget sideDp both sizes the drawn square and travels in the configure
            // intent via putExtras.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // OpenInsta.getLaunchIntent(context) supplies the tap action, labelled "Open
            // Instagram".
            reconfigureIntent.putExtra("single_tap_action", OpenInsta.getLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Instagram");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenInsta", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenInsta", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 13, Instagram R. Uses layout open_insta_r; it has no sizing and binds the tap to
     * test_patan.
     */
    private void showInstagramRHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenInstaR.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_insta_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.instagram, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // The tap action comes from OpenInstaR.createLaunchIntent(context), with the same
            // label as index 12.
            reconfigureIntent.putExtra("single_tap_action", OpenInstaR.createLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Instagram");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenInstaR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenInstaR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 14, MX Player, icon-square variant. Uses layout open_m_x_player_you, hides the
     * mxplayer view, and binds square_box.
     */
    private void showMxPlayerHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenMXPlayer.ZERO;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_m_x_player_you);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.mxplayer, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // Sizing is done before the intent is built so putExtras copies the value that apply
            // used.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // OpenMXPlayer.getLaunchIntent(context) supplies the tap action, labelled "Open MX
            // Player".
            reconfigureIntent.putExtra("single_tap_action", OpenMXPlayer.getLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open MX Player");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenMXPlayer", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenMXPlayer", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 15, MX Player R. Uses layout open_m_x_player_r; it has no sizing and binds the tap to
     * test_patan.
     */
    private void showMxPlayerRHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenMXPlayerR.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_m_x_player_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.mxplayer, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // The tap action comes from OpenMXPlayerR.createPlayerLaunchIntent(context), with the
            // same label as index 14.
            reconfigureIntent.putExtra("single_tap_action", OpenMXPlayerR.createPlayerLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open MX Player");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenMXPlayerR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenMXPlayerR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 16, Maps, icon-square variant. Uses layout open_map_you, hides the map view, and binds
     * square_box.
     */
    private void showMapsHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenMap.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_map_you);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.map, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // One sideDp value is shared by IconSquare.apply and IconSquare.putExtras for this
            // widget id.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // OpenMap.buildLaunchIntent(context) supplies the tap action, labelled "Open Maps".
            reconfigureIntent.putExtra("single_tap_action", OpenMap.buildLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Maps");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenMap", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenMap", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 17, Maps R. Uses layout open_map_r; it has no sizing and binds the tap to test_patan.
     */
    private void showMapsRHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenMapR.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_map_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.map, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // The tap action comes from OpenMapR.createMapsLaunchIntent(context), with the same
            // "Open Maps" label as index 16.
            reconfigureIntent.putExtra("single_tap_action", OpenMapR.createMapsLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Maps");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenMapR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenMapR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 18, Messages, icon-square variant. Uses layout open_message_you, hides the message
     * view, and binds square_box.
     */
    private void showMessagesHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenMessage.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_message_you);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.message, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // The sideDp looked up here is reused a few lines down in putExtras, keeping the view
            // and the extras consistent.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // OpenMessage.buildLaunchIntent() takes no context, unlike most builders here. The
            // result is labelled "Open Messages".
            reconfigureIntent.putExtra("single_tap_action", OpenMessage.buildLaunchIntent());
            reconfigureIntent.putExtra("action_label", "Open Messages");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenMessage", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenMessage", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 19, Messages R. Uses layout open_message_r; it has no sizing and binds the tap to
     * test_patan.
     */
    private void showMessagesRHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenMessageR.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_message_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.message, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // OpenMessageR.createMessagingIntent() also takes no context; the label matches index
            // 18.
            reconfigureIntent.putExtra("single_tap_action", OpenMessageR.createMessagingIntent());
            reconfigureIntent.putExtra("action_label", "Open Messages");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenMessageR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenMessageR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 20, Netflix, icon-square variant. Uses layout open_netflix_you, hides the netflix
     * view, and binds square_box.
     */
    private void showNetflixHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenNetflix.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_netflix_you);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.netflix, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // The same sideDp drives both the drawn square and the extras read by the configure
            // screen.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // OpenNetflix.buildLaunchIntent(context) supplies the tap action, labelled "Open
            // Netflix".
            reconfigureIntent.putExtra("single_tap_action", OpenNetflix.buildLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Netflix");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenNetflix", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenNetflix", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 21, Netflix R. Uses layout open_netflix_r; it has no sizing and binds the tap to
     * test_patan.
     */
    private void showNetflixRHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenNetflixR.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_netflix_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.netflix, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // OpenNetflixR.buildLaunchIntent(context) supplies the tap action, with the same label
            // as index 20.
            reconfigureIntent.putExtra("single_tap_action", OpenNetflixR.buildLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Netflix");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenNetflixR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenNetflixR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 22, Perplexity, icon-square variant. Uses layout open_perplexity and binds square_box.
     * The view it hides has the id amazon_icon, which is the id this layout provides for it.
     */
    private void showPerplexityHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenPerplexity.ZERO;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_perplexity);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            // Hides amazon_icon and shows battery_hint_text. Index 23 hides the same id in its own
            // layout.
            views.setViewVisibility(R.id.amazon_icon, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // sideDp is computed once and reused for the extras below.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // OpenPerplexity.buildLaunchIntent(context) supplies the tap action, labelled "Open
            // Perplexity".
            reconfigureIntent.putExtra("single_tap_action", OpenPerplexity.buildLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Perplexity");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenPerplexity", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenPerplexity", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 23, Perplexity R. Uses layout open_perplexity_r and has no sizing. It is the only R
     * branch whose tap is bound to real_work rather than test_patan.
     */
    private void showPerplexityRHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenPerplexityR.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_perplexity_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.amazon_icon, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // OpenPerplexityR.buildLaunchIntent(context) supplies the tap action, with the same
            // label as index 22.
            reconfigureIntent.putExtra("single_tap_action", OpenPerplexityR.buildLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Perplexity");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // real_work is the click target in this layout; bindDialogOnly still receives the same
            // PendingIntent, as in every other branch.
            views.setOnClickPendingIntent(R.id.real_work, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenPerplexityR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenPerplexityR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 24, Photos, icon-square variant. Uses layout open_photos_you, hides the photos view,
     * and binds square_box.
     */
    private void showPhotosHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenPhotos.ZERO;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_photos_you);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.photos, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // The per-widget sideDp is applied to the views and then copied into the configure
            // extras.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // OpenPhotos.buildLaunchIntent(context) supplies the tap action, labelled "Open
            // Photos".
            reconfigureIntent.putExtra("single_tap_action", OpenPhotos.buildLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Photos");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenPhotos", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenPhotos", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 25, Photos R. Uses layout open_photos_r; it has no sizing and binds the tap to
     * test_patan.
     */
    private void showPhotosRHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenPhotosR.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_photos_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.photos, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // OpenPhotosR.buildLaunchIntent(context) supplies the tap action, with the same label
            // as index 24.
            reconfigureIntent.putExtra("single_tap_action", OpenPhotosR.buildLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Photos");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenPhotosR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenPhotosR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 26, Play Store, icon-square variant. Uses layout open_playstore_you, hides the
     * playstore view, and binds square_box.
     */
    private void showPlayStoreHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenPlaystore.ZERO;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_playstore_you);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.playstore, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // The same sideDp feeds both IconSquare calls in this method.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // OpenPlaystore.buildLaunchIntent(context) supplies the tap action, labelled "Open
            // Play Store".
            reconfigureIntent.putExtra("single_tap_action", OpenPlaystore.buildLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Play Store");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenPlaystore", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenPlaystore", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 27, Play Store R. Uses layout open_playstore_r; it has no sizing and binds the tap to
     * test_patan.
     */
    private void showPlayStoreRHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenPlaystoreR.DEFAULT_FLAG;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_playstore_r);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.playstore, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            // OpenPlaystoreR.getPlayStoreIntent(context) supplies the tap action, with the same
            // label as index 26.
            reconfigureIntent.putExtra("single_tap_action", OpenPlaystoreR.getPlayStoreIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Play Store");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenPlaystoreR", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpenPlaystoreR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            handlerThread.quitSafely();
        }
    }

    /**
     * Index 28, Reddit, icon-square variant, and the last explicit case. Uses layout
     * open_reddit_you, hides the reddit view, and binds square_box. Any larger index reaches the
     * default branch's Reddit R layout instead.
     */
    private void showRedditHint() {
        Context context = this.context;
        int cropLeft = this.cropLeft;
        int cropTop = this.cropTop;
        int cropWidth = this.cropWidth;
        int cropHeight = this.cropHeight;
        int appWidgetId = this.appWidgetId;
        HandlerThread handlerThread = this.handlerThread;

        final int DEFAULT_VALUE = OpenReddit.DEFAULT_VALUE;
        try {
            Bitmap bitmap = WallpaperBlurHelper.getBlurredWallpaperFromConfig(context, cropLeft, cropTop, cropWidth, cropHeight);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.open_reddit_you);
            if (bitmap != null) {
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, bitmap);
            }
            views.setViewVisibility(R.id.reddit, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);

            // The sideDp used to draw the square is the one later copied into the configure
            // extras.
            int sideDp = IconSquare.sideDp(context, appWidgetId);
            IconSquare.apply(views, sideDp);

            Intent reconfigureIntent = new Intent(context, WidgetConfigureActivity.class);
            reconfigureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            reconfigureIntent.putExtra("reconfigure", true);
            IconSquare.putExtras(reconfigureIntent, sideDp);
            // OpenReddit.buildLaunchIntent(context) supplies the tap action, with the same "Open
            // Reddit" label as the default branch.
            reconfigureIntent.putExtra("single_tap_action", OpenReddit.buildLaunchIntent(context));
            reconfigureIntent.putExtra("action_label", "Open Reddit");
            reconfigureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, reconfigureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.square_box, pendingIntent);
            AppWidgetClickTargets.bindDialogOnly(views, pendingIntent);

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            WidgetCaptureUpdates.update(appManager, appWidgetId, views);

            Log.d("OpenReddit", "widget " + appWidgetId + ": update hint shown");
        } catch (Exception e) {
            // Logged under tag OpenReddit; the default branch uses OpenRedditR, so the two Reddit
            // forms stay distinguishable in logs.
            Log.e("OpenReddit", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            // The last finally block in the class. As in the other twenty-nine branches, quitting
            // the thread here ends the thread's work for this update.
            handlerThread.quitSafely();
        }
    }
}
