/*
 * Renders a one-time "update hint" state for a single home-screen widget from a blurred piece of
 * the wallpaper. run() switches on caseIndex: cases 0 to 9 and the default branch do the work
 * inline, and cases 10 to 28 each call one private method. Every branch follows the same order. It
 * fetches a blurred bitmap, inflates a RemoteViews layout, sets the bitmap as background when
 * there is one, switches views toward a hint, binds a click action, and passes the views to
 * WidgetCaptureUpdates.update. Every branch ends by calling quitSafely on the HandlerThread it was
 * given, including when an exception was caught and logged.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.componants.apps.OpemGimini;
import com.renroza.liquidglass.widgets.componants.apps_res.OpemGiminiR;
import com.renroza.liquidglass.widgets.componants.creative.NoteWidgetR;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetRWithAppLauncher;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetWithCustomAppLauncher;
import com.renroza.liquidglass.widgets.componants.custom.NameWidgetWithCustomAppLauncherR;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi10;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi11;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi4;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi7;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi8;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigi9R;
import com.renroza.liquidglass.widgets.componants.digital_clock.NewClockDigiR;
import com.renroza.liquidglass.widgets.componants.music.MusicDisk;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple2;
import com.renroza.liquidglass.widgets.componants.music.MusicSmall;
import com.renroza.liquidglass.widgets.componants.music_res.MusicDiskR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLarge2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLargeR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicOval;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimple2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSimpleR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicSmallR;
import com.renroza.liquidglass.widgets.helper.AppWidgetClickTargets;
import com.renroza.liquidglass.widgets.helper.IconSquare;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

/**
 * Carries every input as a final field, so one instance always renders the same widget with the
 * same region. Running it again repeats the work, but the thread it quits is already quitting.
 */
public final class BlurRunnable implements Runnable {
    /**
     * Picks the branch in run(). The values 0 to 28 each have their own case, and any other value,
     * negative ones included, falls to the default branch that builds the opem_gimini_r layout.
     */
    public final int caseIndex;
    /**
     * Source of the package name for every RemoteViews, of the AppWidgetManager instance, and of
     * the component for the configure Intents. It is also passed to each helper that builds a tap
     * intent.
     */
    public final Context context;
    /**
     * With offsetY, blurWidth and blurHeight, this value goes unchanged as the first four int
     * arguments of getBlurredWallpaperFromConfig in every branch. No branch checks or adjusts
     * them.
     */
    public final int offsetX;
    public final int offsetY;
    public final int blurWidth;
    public final int blurHeight;
    /**
     * Used three ways in each branch: as the key for the blur radius lookup in cases 0 to 10,
     * inside the tap Intent or PendingIntent helpers, and as the target of
     * WidgetCaptureUpdates.update.
     */
    public final int appWidgetId;
    /**
     * Quit in the finally block of every branch, so after one run() this thread's looper winds
     * down. Any later post to a Handler on its looper is refused.
     */
    public final HandlerThread workerThread;

    /**
     * Copies seven of its values into fields without checking them. It assigns exactly the same
     * fields as the other constructor, so instances built either way behave identically in run().
     */
    public BlurRunnable(Context context, int offsetX, int offsetY, int blurWidth, int blurHeight, int appWidgetId, int extra, HandlerThread workerThread, int caseIndex) {
        this.caseIndex = caseIndex;
        this.context = context;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.blurWidth = blurWidth;
        this.blurHeight = blurHeight;
        this.appWidgetId = appWidgetId;
        this.workerThread = workerThread;
    }

    /**
     * Same assignments as the constructor above. caseIndex is taken last here as well, so callers
     * of both overloads pass it in the final position.
     */
    public BlurRunnable(Context context, int offsetX, int offsetY, int blurWidth, int blurHeight, int appWidgetId, HandlerThread workerThread, int caseIndex) {
        this.caseIndex = caseIndex;
        this.context = context;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.blurWidth = blurWidth;
        this.blurHeight = blurHeight;
        this.appWidgetId = appWidgetId;
        this.workerThread = workerThread;
    }

    /**
     * Reads the shared fields once, then runs exactly one branch. Each branch has its own
     * try/catch/finally, so a failure in one widget type cannot skip the quitSafely call.
     */
    @Override
    public final void run() {
        // These locals are copies of final fields, so they always match the fields. The switch and
        // the inline cases read workerThread and appWidgetId through them.
        int caseIndex = this.caseIndex;
        HandlerThread workerThread = this.workerThread;
        int appWidgetId = this.appWidgetId;

        // caseIndex selects which widget type gets its update hint rendered
        switch (caseIndex) {
            // Music Disk hint. This and the other inline cases capture final copies of the fields
            // before the try block, then render with the music_disk layout.
            case 0: {
                Context ctx0 = this.context;
                int ox0 = this.offsetX;
                int oy0 = this.offsetY;
                int w0 = this.blurWidth;
                int h0 = this.blurHeight;

                final Handler mainHandler = MusicDisk.mainHandler;
                final Context ctx = ctx0;
                final int ox = ox0;
                final int oy = oy0;
                final int w = w0;
                final int h = h0;
                final int wid = appWidgetId;
                try {
                    // getRadiusForWidget runs before the blur call and supplies its sixth
                    // argument, so the blur strength follows this widget's stored setting. Cases 0
                    // to 10 use this six-argument form, and all later branches call the
                    // five-argument overload without a radius.
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h, WidgetConfigureActivity.getRadiusForWidget(wid, ctx));
                    // The layout is resolved against this app's own package name, so the host
                    // inflates it from the app's resources.
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.music_disk);
                    // When the blur helper returns null, background_image keeps whatever the
                    // layout declares, and the rest of the hint is still built and pushed.
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    // Controls are hidden on the same RemoteViews before the update call, so the
                    // widget changes background and hidden controls in a single update rather than
                    // two.
                    MusicDisk.hideControls(views);
                    // The tap binding is added after the visibility changes. Like every
                    // RemoteViews action, it takes effect only when update sends the whole set.
                    MusicDisk.setTapIntent(ctx, views, wid);
                    // The manager is fetched fresh from ctx on each run, and the complete views
                    // object for this one widget id goes through WidgetCaptureUpdates.
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
                    Log.d("MusicDiskNewTest", "Music Disk widget " + wid + ": update hint shown");
                } catch (Exception e) {
                    // Catches Exception only, so an Error such as running out of memory while
                    // blurring still propagates. The finally block runs either way. When
                    // getMessage() is null, the text reads "showUpdateHint failed: null", with the
                    // stack trace still attached.
                    Log.e("MusicDiskNewTest", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    // The thread is quit here instead of after the switch, so each branch,
                    // including the delegated methods, owns its own shutdown. The cleanup happens
                    // whether or not update succeeded.
                    workerThread.quitSafely();
                }
                break;
            }
            // Music Disk R hint on the music_disk_r layout. It differs from case 0 only in the
            // layout and in its helpers, hideMusicControls and bindTapIntent. Its log tag equals
            // case 0's, so filtering logcat by that tag shows both widget types together.
            case 1: {
                Context ctx0 = this.context;
                int ox0 = this.offsetX;
                int oy0 = this.offsetY;
                int w0 = this.blurWidth;
                int h0 = this.blurHeight;

                final Handler mainHandler = MusicDiskR.mainHandler;
                final Context ctx = ctx0;
                final int ox = ox0;
                final int oy = oy0;
                final int w = w0;
                final int h = h0;
                final int wid = appWidgetId;
                try {
                    // Same six-argument blur call as case 0, with the radius looked up for this
                    // widget id.
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h, WidgetConfigureActivity.getRadiusForWidget(wid, ctx));
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.music_disk_r);
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    // The R variant's own helper hides its controls. The music_disk_r layout may
                    // hold different view ids from music_disk, so the case 0 helper is not reused
                    // here.
                    MusicDiskR.hideMusicControls(views);
                    MusicDiskR.bindTapIntent(ctx, views, wid);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
                    Log.d("MusicDiskNewTest", "Music Disk R widget " + wid + ": update hint shown");
                } catch (Exception e) {
                    Log.e("MusicDiskNewTest", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                break;
            }
            // Music Large 2 R hint on the music_large2_r layout, using hideAllControls and
            // setupTapIntent from MusicLarge2R.
            case 2: {
                Context ctx0 = this.context;
                int ox0 = this.offsetX;
                int oy0 = this.offsetY;
                int w0 = this.blurWidth;
                int h0 = this.blurHeight;

                final Handler mainHandler = MusicLarge2R.mainHandler;
                final Context ctx = ctx0;
                final int ox = ox0;
                final int oy = oy0;
                final int w = w0;
                final int h = h0;
                final int wid = appWidgetId;
                try {
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h, WidgetConfigureActivity.getRadiusForWidget(wid, ctx));
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.music_large2_r);
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    // All controls are hidden on this layout before the tap is bound, matching the
                    // order used by every other music case.
                    MusicLarge2R.hideAllControls(views);
                    MusicLarge2R.setupTapIntent(ctx, views, wid);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
                    Log.d("MusicLarge2RNewasdasdTest", "Music Large2 R widget " + wid + ": update hint shown");
                } catch (Exception e) {
                    Log.e("MusicLarge2RNewasdasdTest", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                break;
            }
            // Music Large R hint. This is the only music case that reads no static member of its
            // widget class before the try block. Its tap binding comes from bindConfigureIntent
            // rather than a tap-intent helper.
            case 3: {
                Context ctx0 = this.context;
                int ox0 = this.offsetX;
                int oy0 = this.offsetY;
                int w0 = this.blurWidth;
                int h0 = this.blurHeight;

                final Context ctx = ctx0;
                final int ox = ox0;
                final int oy = oy0;
                final int w = w0;
                final int h = h0;
                final int wid = appWidgetId;
                try {
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h, WidgetConfigureActivity.getRadiusForWidget(wid, ctx));
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.music_large_r);
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    MusicLargeR.hideAllControls(views);
                    // The click binding for this layout is delegated entirely to MusicLargeR. This
                    // branch adds no click target of its own.
                    MusicLargeR.bindConfigureIntent(ctx, views, wid);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
                    Log.d("MusicLargeRNewasdasdTest", "Music Large R widget " + wid + ": update hint shown");
                } catch (Exception e) {
                    Log.e("MusicLargeRNewasdasdTest", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                break;
            }
            // MusicOval hint on the music_oval layout. It logs under the MusicSimpleNewTest tag,
            // the same tag case 5 uses, so the message text is what separates the two in logs.
            case 4: {
                Context ctx0 = this.context;
                int ox0 = this.offsetX;
                int oy0 = this.offsetY;
                int w0 = this.blurWidth;
                int h0 = this.blurHeight;

                final Handler mainHandler = MusicOval.mainHandler;
                final Context ctx = ctx0;
                final int ox = ox0;
                final int oy = oy0;
                final int w = w0;
                final int h = h0;
                final int wid = appWidgetId;
                try {
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h, WidgetConfigureActivity.getRadiusForWidget(wid, ctx));
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.music_oval);
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    // MusicOval's helper names match those of MusicDiskR, but they are separate
                    // static methods on a different class.
                    MusicOval.hideMusicControls(views);
                    MusicOval.setupTapIntent(ctx, views, wid);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
                    Log.d("MusicSimpleNewTest", "MusicOval widget " + wid + ": update hint shown");
                } catch (Exception e) {
                    Log.e("MusicSimpleNewTest", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                break;
            }
            // Music Simple hint on the music_simple layout. It binds a click through
            // setupSingleTapAction from MusicSimple.
            case 5: {
                Context ctx0 = this.context;
                int ox0 = this.offsetX;
                int oy0 = this.offsetY;
                int w0 = this.blurWidth;
                int h0 = this.blurHeight;

                final Handler mainHandler = MusicSimple.mainHandler;
                final Context ctx = ctx0;
                final int ox = ox0;
                final int oy = oy0;
                final int w = w0;
                final int h = h0;
                final int wid = appWidgetId;
                try {
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h, WidgetConfigureActivity.getRadiusForWidget(wid, ctx));
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.music_simple);
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    MusicSimple.hideAllControls(views);
                    // Receives the same context, views and widget id as the other music tap
                    // helpers, so the click action is tied to this widget id.
                    MusicSimple.setupSingleTapAction(ctx, views, wid);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
                    Log.d("MusicSimpleNewTest", "Music Simple widget " + wid + ": update hint shown");
                } catch (Exception e) {
                    Log.e("MusicSimpleNewTest", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                break;
            }
            // Music Simple 2 hint on the music_simple2 layout, using the hideControls and
            // setupTapIntent helpers from MusicSimple2.
            case 6: {
                Context ctx0 = this.context;
                int ox0 = this.offsetX;
                int oy0 = this.offsetY;
                int w0 = this.blurWidth;
                int h0 = this.blurHeight;

                final Handler mainHandler = MusicSimple2.mainHandler;
                final Context ctx = ctx0;
                final int ox = ox0;
                final int oy = oy0;
                final int w = w0;
                final int h = h0;
                final int wid = appWidgetId;
                try {
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h, WidgetConfigureActivity.getRadiusForWidget(wid, ctx));
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.music_simple2);
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    MusicSimple2.hideControls(views);
                    MusicSimple2.setupTapIntent(ctx, views, wid);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
                    Log.d("MusicSimple2NewTest", "Music Simple2 widget " + wid + ": update hint shown");
                } catch (Exception e) {
                    Log.e("MusicSimple2NewTest", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                break;
            }
            // Music Simple 2 R hint on the music_simple2_r layout. This is the only music case
            // that calls a show helper, showMobileDataHint, instead of a hide helper before
            // binding the tap.
            case 7: {
                Context ctx0 = this.context;
                int ox0 = this.offsetX;
                int oy0 = this.offsetY;
                int w0 = this.blurWidth;
                int h0 = this.blurHeight;

                final Handler mainHandler = MusicSimple2R.mainHandler;
                final Context ctx = ctx0;
                final int ox = ox0;
                final int oy = oy0;
                final int w = w0;
                final int h = h0;
                final int wid = appWidgetId;
                try {
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h, WidgetConfigureActivity.getRadiusForWidget(wid, ctx));
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.music_simple2_r);
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    // Any hiding of controls for this layout happens inside showMobileDataHint,
                    // because this branch makes no separate visibility calls.
                    MusicSimple2R.showMobileDataHint(views);
                    MusicSimple2R.setupTapAction(ctx, views, wid);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
                    Log.d("MusicSimple2RNewTest", "Music Simple2 R widget " + wid + ": update hint shown");
                } catch (Exception e) {
                    Log.e("MusicSimple2RNewTest", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                break;
            }
            // Music Simple R hint on the music_simple_r layout, using hideAllControls and
            // bindTapIntent from MusicSimpleR.
            case 8: {
                Context ctx0 = this.context;
                int ox0 = this.offsetX;
                int oy0 = this.offsetY;
                int w0 = this.blurWidth;
                int h0 = this.blurHeight;

                final Handler mainHandler = MusicSimpleR.mainHandler;
                final Context ctx = ctx0;
                final int ox = ox0;
                final int oy = oy0;
                final int w = w0;
                final int h = h0;
                final int wid = appWidgetId;
                try {
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h, WidgetConfigureActivity.getRadiusForWidget(wid, ctx));
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.music_simple_r);
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    MusicSimpleR.hideAllControls(views);
                    MusicSimpleR.bindTapIntent(ctx, views, wid);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
                    Log.d("MusicSimpleRNewTest", "Music Simple R widget " + wid + ": update hint shown");
                } catch (Exception e) {
                    Log.e("MusicSimpleRNewTest", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                break;
            }
            // Music Small hint. It inflates music_small_you, the same layout case 10 uses, but
            // hides and binds through MusicSmall instead of MusicSmallR.
            case 9: {
                Context ctx0 = this.context;
                int ox0 = this.offsetX;
                int oy0 = this.offsetY;
                int w0 = this.blurWidth;
                int h0 = this.blurHeight;

                final Handler mainHandler = MusicSmall.mainHandler;
                final Context ctx = ctx0;
                final int ox = ox0;
                final int oy = oy0;
                final int w = w0;
                final int h = h0;
                final int wid = appWidgetId;
                try {
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h, WidgetConfigureActivity.getRadiusForWidget(wid, ctx));
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.music_small_you);
                    if (blurred != null) {
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    MusicSmall.hideAllControls(views);
                    MusicSmall.bindSingleTapIntent(ctx, views, wid);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
                    Log.d("MusicSmallNewTest", "Music Small widget " + wid + ": update hint shown");
                } catch (Exception e) {
                    Log.e("MusicSmallNewTest", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
                break;
            }
            // Cases 10 to 28 delegate to private methods with the same try/catch/finally shape as
            // the inline cases. Each method returns normally even on failure, so the break that
            // follows is always reached.
            case 10:
                showMusicSmallUpdateHint();
                break;
            // Cases 11 to 13 share the name-widget pattern: the name text is hidden and a hint
            // text is shown. The hint text id for case 11 differs from the one shared by cases 12
            // and 13.
            case 11:
                showNameWidgetRUpdateHint();
                break;
            case 12:
                showNameWidgetCustomUpdateHint();
                break;
            case 13:
                showNameWidgetCustomRUpdateHint();
                break;
            case 14:
                showNewAppWidgetUpdateHint();
                break;
            // Cases 15 to 26 cover the digital-clock widgets. Several of them share a layout and
            // differ only in the class whose helpers hide views and build the tap PendingIntent.
            case 15:
                showNewClockDigiUpdateHint();
                break;
            case 16:
                showNewClockDigi10UpdateHint();
                break;
            case 17:
                showNewClockDigi11UpdateHint();
                break;
            case 18:
                showNewClockDigi12UpdateHint();
                break;
            case 19:
                showNewClockDigi12RUpdateHint();
                break;
            case 20:
                showNewClockDigi13UpdateHint();
                break;
            case 21:
                showNewClockDigi13RUpdateHint();
                break;
            case 22:
                showNewClockDigi4UpdateHint();
                break;
            case 23:
                showNewClockDigi7UpdateHint();
                break;
            case 24:
                showNewClockDigi8UpdateHint();
                break;
            case 25:
                showNewClockDigi9RUpdateHint();
                break;
            case 26:
                showNewClockDigiRUpdateHint();
                break;
            case 27:
                showNoteWidgetRUpdateHint();
                break;
            case 28:
                showOpemGiminiUpdateHint();
                break;
            // Reached for any caseIndex that is not 0 to 28; for example, 29 or -1 both land here.
            // It renders the opem_gimini_r layout and builds its tap Intent inline rather than
            // through a widget helper.
            default: {
                Context ctx0 = this.context;
                int ox0 = this.offsetX;
                int oy0 = this.offsetY;
                int w0 = this.blurWidth;
                int h0 = this.blurHeight;

                final int defaultValue = OpemGiminiR.DEFAULT_VALUE;
                final Context ctx = ctx0;
                final int ox = ox0;
                final int oy = oy0;
                final int w = w0;
                final int h = h0;
                final int wid = appWidgetId;
                try {
                    // Five-argument overload, so no per-widget radius is read here, unlike cases 0
                    // to 10.
                    Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
                    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.opem_gimini_r);
                    if (blurred != null) {
                        // The background is made visible only when a bitmap
                        // exists, so a null blur keeps whatever visibility the layout declares.
                        views.setViewVisibility(R.id.background_image, View.VISIBLE);
                        views.setImageViewBitmap(R.id.background_image, blurred);
                    }
                    // The icon is removed from layout, not just hidden, so the
                    // hint text can take its space.
                    views.setViewVisibility(R.id.amazon_icon, View.GONE);
                    views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
                    // The tap opens WidgetConfigureActivity, and the assistant intent only travels
                    // inside it as an extra. A tap therefore reaches the configure screen first
                    // instead of launching the assistant directly.
                    Intent tapIntent = new Intent(ctx, WidgetConfigureActivity.class);
                    // "appWidgetId" is the same string as AppWidgetManager.EXTRA_APPWIDGET_ID, so
                    // code reading that standard key receives this widget's id.
                    tapIntent.putExtra("appWidgetId", wid);
                    // Stores whatever OpemGiminiR.getAssistantIntent returns for this context
                    // under "single_tap_action", next to a fixed label, for the activity to read.
                    tapIntent.putExtra("single_tap_action", OpemGiminiR.getAssistantIntent(ctx));
                    tapIntent.putExtra("action_label", "Open Gemini");
                    // NEW_TASK lets the activity start outside an existing task, and CLEAR_TOP
                    // removes activities above an existing instance of it in the task. setFlags
                    // replaces any earlier flags rather than adding to them.
                    tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Marks this launch as a reconfiguration of an existing widget, as opposed to
                    // first-time placement, for WidgetConfigureActivity to read.
                    tapIntent.putExtra("reconfigure", true);
                    // With UPDATE_CURRENT, a matching PendingIntent that already exists gets this
                    // Intent's new extras instead of keeping stale ones. MUTABLE leaves the Intent
                    // open to fill-in by the sender.
                    PendingIntent tapPending = WidgetTapIntents.getActivity(ctx, wid, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // The click is bound to the real_work view, not the root. Taps elsewhere
                    // depend on what bindDialogOnly attaches next.
                    views.setOnClickPendingIntent(R.id.real_work, tapPending);
                    // The same PendingIntent object is handed to AppWidgetClickTargets, so every
                    // target it binds opens the same configure screen with the same extras as
                    // real_work.
                    AppWidgetClickTargets.bindDialogOnly(views, tapPending);
                    WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
                    Log.d("OpemGiminiR", "widget " + wid + ": update hint shown");
                } catch (Exception e) {
                    Log.e("OpemGiminiR", "showUpdateHint failed: " + e.getMessage(), e);
                } finally {
                    workerThread.quitSafely();
                }
            }
        }
    }

    /**
     * Case 10. It uses the music_small_you layout shared with case 9, but hides and binds through
     * MusicSmallR. It is the last branch that passes a per-widget blur radius.
     */
    private final void showMusicSmallUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final Handler mainHandler = MusicSmallR.mainHandler;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            // Six-argument blur call, like the inline music cases, so this R variant also honours
            // the widget's stored radius.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h, WidgetConfigureActivity.getRadiusForWidget(wid, ctx));
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.music_small_you);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            MusicSmallR.hideControls(views);
            MusicSmallR.setTapIntent(ctx, views, wid);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("MusicSmallRNewTest", "Music Small R widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("MusicSmallRNewTest", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 11. It renders name_widget_r with a hint in place of the name, and hands the click
     * binding to NameWidgetRWithAppLauncher.
     */
    private final void showNameWidgetRUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final int defaultValue = NameWidgetRWithAppLauncher.DEFAULT_VALUE;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            // No radius is passed from here on, so every name, clock, note and assistant hint uses
            // whatever blur the helper's five-argument form applies.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.name_widget_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // The name is set to GONE rather than INVISIBLE, so the hint text can take the space
            // it occupied.
            views.setViewVisibility(R.id.name_text, View.GONE);
            views.setViewVisibility(R.id.name_hint_text, View.VISIBLE);
            // The launcher class binds the hint's click through applyHintLaunchIntent. This method
            // does not choose the clicked view id.
            NameWidgetRWithAppLauncher.applyHintLaunchIntent(ctx, views, wid);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NameWidgetRWithAppLauncher", "NameWidgetRWithAppLauncher widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NameWidgetRWithAppLauncher", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 12. It renders name_widget_custom, hides name_text, shows name_custom_hint_text, and
     * binds through NameWidgetWithCustomAppLauncher.
     */
    private final void showNameWidgetCustomUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final int defaultValue = NameWidgetWithCustomAppLauncher.DEFAULT_VALUE;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.name_widget_custom);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.name_text, View.GONE);
            views.setViewVisibility(R.id.name_custom_hint_text, View.VISIBLE);
            // Click binding is delegated in the same way as case 11, with the helper chosen to
            // match this widget class.
            NameWidgetWithCustomAppLauncher.applyHintLaunchIntent(ctx, views, wid);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NameWidgetWithCustomAppLauncher", "NameWidgetWithCustomAppLauncher widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NameWidgetWithCustomAppLauncher", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 13. It inflates the same name_widget_custom layout as case 12 and changes the same two
     * views. Only the launcher helper and the log tag differ, so edits to that layout affect both
     * cases.
     */
    private final void showNameWidgetCustomRUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final int defaultValue = NameWidgetWithCustomAppLauncherR.DEFAULT_VALUE;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.name_widget_custom);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.name_text, View.GONE);
            views.setViewVisibility(R.id.name_custom_hint_text, View.VISIBLE);
            // The R launcher class binds the hint's click. The layout and visibility changes
            // before it are identical to case 12.
            NameWidgetWithCustomAppLauncherR.applyHintLaunchIntent(ctx, views, wid);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NameWidgetWithCustomAppLauncherR", "NameWidgetWithCustomAppLauncherR widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NameWidgetWithCustomAppLauncherR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 14. It uses the new_app_widget layout, whose background and root view ids differ from
     * the other layouts: widget_blur_background and widget_root. The configure Intent is built
     * inline, without an action extra.
     */
    private final void showNewAppWidgetUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_app_widget);
            if (blurred != null) {
                // Here the bitmap is set before the view is made visible, the reverse of the
                // default branch. Both actions are sent in one update, so the widget ends in the
                // same state either way.
                views.setImageViewBitmap(R.id.widget_blur_background, blurred);
                views.setViewVisibility(R.id.widget_blur_background, View.VISIBLE);
            }
            // Only the hint is made visible. The widget's regular content is not hidden in this
            // branch, so what stays on screen depends on the layout's own visibility values.
            views.setViewVisibility(R.id.widget_hint_text, View.VISIBLE);
            Intent intent = new Intent(ctx, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", wid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("reconfigure", true);
            // The whole root is the click target, so a tap anywhere on the widget opens the
            // configure screen for this widget id. The same PendingIntent flags as the default
            // branch apply.
            views.setOnClickPendingIntent(R.id.widget_root, WidgetTapIntents.getActivity(ctx, wid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewAppWidget", "Widget " + wid + ": update hint shown with wallpaper blur");
        } catch (Exception e) {
            Log.e("NewAppWidget", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 15. It inflates new_clock_digi_r, the same layout case 26 uses, but hides views with
     * NewClockDigi.hideClockViews instead of showing a hint through a helper.
     */
    private final void showNewClockDigiUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final CalendarLaunchSpec timeTickReceiver = NewClockDigi.timeTickReceiver;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            NewClockDigi.hideClockViews(views);
            // The click goes on digi_oval. The PendingIntent comes ready-made from NewClockDigi,
            // so the Intent and flags are set inside that helper.
            views.setOnClickPendingIntent(R.id.digi_oval, NewClockDigi.createConfigurePendingIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            // The "ShapeClock2" wording in this message is shared by cases 15, 18 to 21, 25 and
            // 26, so the tag, not the message, tells them apart in logs.
            Log.d("NewClockDigi", "ShapeClock2 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigi", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 16, on the new_clock_digi10 layout. This and cases 17, 22, 23 and 24 hide main_font and
     * date directly and show mobile_data_hint_text, then bind cl_new.
     */
    private final void showNewClockDigi10UpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final CalendarLaunchSpec timeReceiver = NewClockDigi10.timeReceiver;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi10);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // Both the time text and the date are set to GONE rather than INVISIBLE, so the hint
            // text can occupy their space in the layout.
            views.setViewVisibility(R.id.main_font, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The root-level cl_new view takes the click, with the PendingIntent built by
            // NewClockDigi10 for this widget id.
            views.setOnClickPendingIntent(R.id.cl_new, NewClockDigi10.createTapIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewClockDigi10", "NewClockDigi10 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigi10", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 17, on the new_clock_digi11 layout. The steps are identical to case 16, with
     * NewClockDigi11 supplying the tap PendingIntent.
     */
    private final void showNewClockDigi11UpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final CalendarLaunchSpec clockTickReceiver = NewClockDigi11.clockTickReceiver;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi11);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.main_font, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // A tap on the whole cl_new container uses the PendingIntent from
            // NewClockDigi11.createTapIntent.
            views.setOnClickPendingIntent(R.id.cl_new, NewClockDigi11.createTapIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewClockDigi11", "NewClockDigi11 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigi11", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Shares new_clock_digi12_r with case 19, but hides and binds through NewClockDigi12.
     */
    private final void showNewClockDigi12UpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            // Five-argument blur with no radius, the same as every other clock case.
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi12_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // This class's own hide helper works on the shared new_clock_digi12_r layout.
            NewClockDigi12.hideClockViews(views);
            // The PendingIntent is built by NewClockDigi12 and bound to digi_oval, the same view
            // id cases 15 and 26 use.
            views.setOnClickPendingIntent(R.id.digi_oval, NewClockDigi12.createTapPendingIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewClockDigi12", "ShapeClock2 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigi12", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Same layout as case 18, with NewClockDigi12R helpers.
     */
    private final void showNewClockDigi12RUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi12_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // The views hidden here are chosen by NewClockDigi12R, even though the layout is
            // shared with case 18.
            NewClockDigi12R.hideClockViews(views);
            // The PendingIntent comes from NewClockDigi12R, so a tap on this widget follows that
            // class's configuration even though the layout matches case 18.
            views.setOnClickPendingIntent(R.id.digi_oval, NewClockDigi12R.createTapPendingIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewClockDigi12R", "ShapeClock2 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigi12R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Shares new_clock_digi13_r with case 21, with NewClockDigi13 helpers.
     */
    private final void showNewClockDigi13UpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi13_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // This class's hide helper works on the shared new_clock_digi13_r layout.
            NewClockDigi13.hideClockViews(views);
            // Bound to digi_oval, with the PendingIntent built by NewClockDigi13 for this widget
            // id.
            views.setOnClickPendingIntent(R.id.digi_oval, NewClockDigi13.createTapPendingIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewClockDigi13", "ShapeClock2 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigi13", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Same layout as case 20, with NewClockDigi13R helpers.
     */
    private final void showNewClockDigi13RUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi13_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // Works on the same layout as case 20; the R class decides which clock views to hide.
            NewClockDigi13R.hideClockViews(views);
            // Same click target as case 20, digi_oval, with NewClockDigi13R supplying the
            // PendingIntent.
            views.setOnClickPendingIntent(R.id.digi_oval, NewClockDigi13R.createTapPendingIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewClockDigi13R", "ShapeClock2 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigi13R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 22. NewClockDigi4 renders the new_clock_digi3 layout here, so the layout name does not
     * follow the class number. Changes to new_clock_digi3 change this hint.
     */
    private final void showNewClockDigi4UpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final CalendarLaunchSpec receiver = NewClockDigi4.receiver;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi3);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // The same three visibility changes as cases 16 and 17, so new_clock_digi3 must define
            // main_font, date and mobile_data_hint_text. Otherwise the update can fail when it is
            // applied.
            views.setViewVisibility(R.id.main_font, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The click target is cl_new, the same id as cases 16, 17, 23 and 24, with
            // NewClockDigi4 supplying the PendingIntent.
            views.setOnClickPendingIntent(R.id.cl_new, NewClockDigi4.createTapIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewClockDigi4", "NewClockDigi4 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigi4", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 23, on the new_clock_digi7_you layout. Its helper is named createTapPendingIntent,
     * while cases 16, 17, 22 and 24 call one named createTapIntent.
     */
    private final void showNewClockDigi7UpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final CalendarLaunchSpec receiver = NewClockDigi7.receiver;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi7_you);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // The same hide-and-show trio as the other cl_new clock cases.
            views.setViewVisibility(R.id.main_font, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // Bound on cl_new, with the PendingIntent from NewClockDigi7.createTapPendingIntent.
            views.setOnClickPendingIntent(R.id.cl_new, NewClockDigi7.createTapPendingIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewClockDigi7", "NewClockDigi7 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigi7", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 24, on the new_clock_digi8_you layout, following the same pattern as case 16, with
     * NewClockDigi8 helpers.
     */
    private final void showNewClockDigi8UpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final CalendarLaunchSpec timeReceiver = NewClockDigi8.timeReceiver;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi8_you);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            views.setViewVisibility(R.id.main_font, View.GONE);
            views.setViewVisibility(R.id.date, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The click on cl_new uses the PendingIntent that NewClockDigi8.createTapIntent builds
            // for this widget id.
            views.setOnClickPendingIntent(R.id.cl_new, NewClockDigi8.createTapIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewClockDigi8", "NewClockDigi8 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigi8", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 25, on shape_clock_you2_r. The hidden views are imageHour and imageMinute_t rather than
     * main_font and date, and the click goes on digi_oval instead of cl_new.
     */
    private final void showNewClockDigi9RUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final CalendarLaunchSpec receiver = NewClockDigi9R.receiver;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.shape_clock_you2_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // Both image views are set to GONE before the hint is shown, so the hint has room in
            // the layout.
            views.setViewVisibility(R.id.imageHour, View.GONE);
            views.setViewVisibility(R.id.imageMinute_t, View.GONE);
            views.setViewVisibility(R.id.mobile_data_hint_text, View.VISIBLE);
            // The PendingIntent comes from NewClockDigi9R and is bound on the digi_oval view.
            views.setOnClickPendingIntent(R.id.digi_oval, NewClockDigi9R.createTapIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewClockDigi9R", "ShapeClock2 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigi9R", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 26. It shares new_clock_digi_r with case 15 but calls showMobileDataHint instead of
     * hideClockViews, so the two hints may differ in which views change.
     */
    private final void showNewClockDigiRUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final CalendarLaunchSpec timeReceiver = NewClockDigiR.timeReceiver;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.new_clock_digi_r);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // Any hiding and showing for this layout happens inside
            // NewClockDigiR.showMobileDataHint. This branch makes no visibility calls of its own.
            NewClockDigiR.showMobileDataHint(views);
            // The PendingIntent is fetched through getConfigurePendingIntent and bound on
            // digi_oval.
            views.setOnClickPendingIntent(R.id.digi_oval, NewClockDigiR.getConfigurePendingIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NewClockDigiR", "ShapeClock2 widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NewClockDigiR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 27. It renders note_widget_scrollable, hides the note list, pencil and header, and
     * shows bookmark_hint_text.
     */
    private final void showNoteWidgetRUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final int defaultIconColor = NoteWidgetR.defaultIconColor;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.note_widget_scrollable);
            if (blurred != null) {
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // Removing the list, pencil and header with GONE leaves the hint text as the visible
            // content over the background.
            views.setViewVisibility(R.id.widget_note_list, View.GONE);
            views.setViewVisibility(R.id.note_pencil, View.GONE);
            views.setViewVisibility(R.id.widget_header, View.GONE);
            views.setViewVisibility(R.id.bookmark_hint_text, View.VISIBLE);
            // Only the hint text itself is clickable here, not a root container. A tap outside it
            // does not trigger the PendingIntent from NoteWidgetR.buildEditIntent.
            views.setOnClickPendingIntent(R.id.bookmark_hint_text, NoteWidgetR.buildEditIntent(wid, ctx));
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("NoteWidgetR", "NoteWidgetR widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("NoteWidgetR", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }

    /**
     * Case 28. It follows the same steps as the default branch but uses the opem_gimini layout,
     * OpemGimini.getVoiceIntent, and a square icon size added to both the views and the Intent.
     */
    private final void showOpemGiminiUpdateHint() {
        Context ctx0 = this.context;
        int ox0 = this.offsetX;
        int oy0 = this.offsetY;
        int w0 = this.blurWidth;
        int h0 = this.blurHeight;

        final int zero = OpemGimini.ZERO;
        final Context ctx = ctx0;
        final int ox = ox0;
        final int oy = oy0;
        final int w = w0;
        final int h = h0;
        final int wid = appWidgetId;
        try {
            Bitmap blurred = WallpaperBlurHelper.getBlurredWallpaperFromConfig(ctx, ox, oy, w, h);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.opem_gimini);
            if (blurred != null) {
                // Visibility is forced only when a bitmap exists, so a null blur leaves
                // background_image as the layout declares it.
                views.setViewVisibility(R.id.background_image, View.VISIBLE);
                views.setImageViewBitmap(R.id.background_image, blurred);
            }
            // The icon is removed so the hint text can take its space, the same as in the default
            // branch.
            views.setViewVisibility(R.id.amazon_icon, View.GONE);
            views.setViewVisibility(R.id.battery_hint_text, View.VISIBLE);
            // The side length is computed once and reused for both the layout and the Intent
            // extras. This keeps the widget and the configure screen working from the same value.
            int side = IconSquare.sideDp(ctx, wid);
            // Applies the computed side to this RemoteViews before the click is bound; the sizing
            // is done inside IconSquare.
            IconSquare.apply(views, side);
            Intent intent = new Intent(ctx, WidgetConfigureActivity.class);
            intent.putExtra("appWidgetId", wid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("reconfigure", true);
            // The same side value is added to the Intent, so WidgetConfigureActivity receives the
            // size the widget was just drawn with.
            IconSquare.putExtras(intent, side);
            // Stores whatever OpemGimini.getVoiceIntent returns under "single_tap_action" with the
            // same fixed label as the default branch. The tap still opens the configure activity
            // first.
            intent.putExtra("single_tap_action", OpemGimini.getVoiceIntent(ctx));
            intent.putExtra("action_label", "Open Gemini");
            // The same PendingIntent flags as the default branch, so an existing matching
            // PendingIntent gets the new side and action extras.
            PendingIntent tapPending = WidgetTapIntents.getActivity(ctx, wid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // The click goes on square_box rather than real_work. The same PendingIntent is then
            // given to bindDialogOnly, so every target it binds opens the same configure screen.
            views.setOnClickPendingIntent(R.id.square_box, tapPending);
            AppWidgetClickTargets.bindDialogOnly(views, tapPending);
            WidgetCaptureUpdates.update(AppWidgetManager.getInstance(ctx), wid, views);
            Log.d("OpemGimini", "widget " + wid + ": update hint shown");
        } catch (Exception e) {
            Log.e("OpemGimini", "showUpdateHint failed: " + e.getMessage(), e);
        } finally {
            workerThread.quitSafely();
        }
    }
}
