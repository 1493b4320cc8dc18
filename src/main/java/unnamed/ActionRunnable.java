/*
 * Runs one of many unrelated small tasks chosen by an integer case number, passing up to three
 * untyped arguments that each case casts to the types it needs. Callers must supply arguments in
 * exactly the order and types the chosen case casts to, or run throws ClassCastException before
 * doing any work. Seven cases share one pattern that refreshes the filtered app list of a
 * selection screen, and three cases add a picked image to a photo screen. Some cases chain back
 * into this class or hand work to another task object: case 2 builds a case-3 instance and
 * registers it to run when a shutdown completes. Only the constructor that fixes the case to 9
 * sets a schedule callback.
 */
package unnamed;

import androidx.work.impl.ExecutionListener;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpecKt;
import java.util.concurrent.ExecutionException;

import android.app.Activity;
import java.util.concurrent.ThreadPoolExecutor;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

import com.android.billingclient.api.BillingFlowParams;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalcSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalendarSelectActivity;
import com.renroza.liquidglass.widgets.activities.GallerySelectActivity;
import com.renroza.liquidglass.widgets.activities.GlassTutorialActivity;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;
import com.renroza.liquidglass.widgets.activities.TikTokSelectActivity;
import com.renroza.liquidglass.widgets.activities.WeatherAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.WeatherConfigActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BillingManager;
import com.renroza.liquidglass.widgets.helper.CaptureDebt;
import com.renroza.liquidglass.widgets.helper.CompassLocationHelper;
import com.renroza.liquidglass.widgets.helper.ServiceStarter;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;
import com.renroza.liquidglass.widgets.services.GlassUpgradeReceiver;
import com.google.android.material.card.MaterialCardView;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.firebase.messaging.FirebaseMessagingService;
import io.opentelemetry.sdk.common.CompletableResultCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

// Runnable that dispatches on caseId to one of several small tasks; the three
// Objects carry the arguments of the selected task.
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run(); 0 to 9, 12 to 22 and 24 to 28 have their own
     * cases and any other value runs the default branch.
     */
    public final int caseId;
    /**
     * Argument slots read by run; their meaning and type depend entirely on caseId, and no slot is
     * checked against the case before the cast.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Set only by the constructor that fixes caseId to 9; the other constructors leave it null, so
     * a case-9 task built with them only logs its failures.
     */
    private TransportScheduleCallback scheduleCallback;

    /**
     * Stores the arguments in the order the cases read them, with no type checks.
     */
    public ActionRunnable(int caseId, Object first, Object second, Object third) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Takes the arguments in a different order from the other constructor: the String goes into
     * third and the second argument goes into second. A caller that swaps them gets a
     * ClassCastException in run.
     */
    public ActionRunnable(Object first, String third, Object second, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    /**
     * caseId is fixed to 9; the callback is told when scheduling fails.
     */
    public ActionRunnable(ServiceComponents first, TransportContext second, TransportScheduleCallback callback, EventInternal third) {
        // Nothing in this constructor checks the arguments, so a null callback makes failures in
        // case 9 only logged.
        this.caseId = 9;
        this.scheduleCallback = callback;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Executes the branch for caseId once, on whatever thread calls it; each branch returns
     * directly, so no two branches ever run for one call.
     */
    @Override
    public final void run() {
        // Declared outside the switch because case 23 assigns it in both the try and the catch
        // before using it under the lock.
        boolean runsBackgroundResults;
        switch (caseId) {
            case 0:
                AppSelectActivity appSelectActivity = (AppSelectActivity) first;
                ArrayList apps = (ArrayList) second;
                String query = (String) third;
                // Clears filteredApps and then refills it from the new results, so the adapter
                // never sees a mix of old and new items; the notify and count refresh must follow
                // the refill.
                appSelectActivity.filteredApps.clear();
                appSelectActivity.filteredApps.addAll(apps);
                appSelectActivity.appsAdapter.notifyDataSetChanged();
                appSelectActivity.updateAppsCount();
                // The empty-result variant is chosen only when the search really had text: a query
                // of "   " trims to empty and takes the else branch even when apps is empty. A
                // null query would throw here.
                if (apps.isEmpty() && !query.trim().isEmpty()) {
                    appSelectActivity.runOnUiThread(new AppSelectTask(appSelectActivity, 2));
                } else {
                    appSelectActivity.runOnUiThread(new AppSelectTask(appSelectActivity, 1));
                }
                return;
            case 1:
                com.onesignal.core.internal.application.impl.a owner = (com.onesignal.core.internal.application.impl.a) first;
                Runnable runnable = (Runnable) second;
                com.onesignal.core.internal.application.impl.a other = (com.onesignal.core.internal.application.impl.a) third;
                com.onesignal.core.internal.application.impl.a.a_2 companion = com.onesignal.core.internal.application.impl.a.w;
                // Throws NullPointerException before the callback is built if runnable is null,
                // rather than failing later when it runs.
                runnable.getClass();
                owner.a(new ForegroundRunnableCallback(owner, runnable, other));
                return;
            case 2:
                ShutdownHost shutdownHost = (ShutdownHost) first;
                CompletableResultCode awaited = (CompletableResultCode) second;
                CompletableResultCode target = (CompletableResultCode) third;
                // Clears active before the client shutdown starts.
                shutdownHost.active = false;
                CompletableResultCode shutdown = shutdownHost.client.shutdown();
                // Defers the result: when the client shutdown completes, a case-3 task combines
                // the awaited result with the shutdown result into target.
                shutdown.whenComplete(new ActionRunnable(3, awaited, shutdown, target));
                return;
            case 3:
                CompletableResultCode firstStep = (CompletableResultCode) first;
                CompletableResultCode secondStep = (CompletableResultCode) second;
                CompletableResultCode outcome = (CompletableResultCode) third;
                // Target succeeds only if both steps succeeded. For example, awaited succeeded but
                // shutdown failed gives target failing with no exception attached.
                if (firstStep.isSuccess() && secondStep.isSuccess()) {
                    outcome.succeed();
                    return;
                } else {
                    outcome.failExceptionally(null);
                    return;
                }
            case 4:
                ((BillingManager) first).startBillingFlow((Activity) second, (BillingFlowParams) third);
                return;
            case 5:
                CalcSelectActivity calcSelectActivity = (CalcSelectActivity) first;
                ArrayList calcApps = (ArrayList) second;
                String calcQuery = (String) third;
                // Same refresh as case 0 for the calculator picker; only the adapter field and the
                // variant numbers passed to CalcErrorRefresher differ.
                calcSelectActivity.filteredApps.clear();
                calcSelectActivity.filteredApps.addAll(calcApps);
                calcSelectActivity.appAdapter.notifyDataSetChanged();
                calcSelectActivity.updateAppsCount();
                // A blank query falls through to variant 1 even when no apps matched.
                if (calcApps.isEmpty() && !calcQuery.trim().isEmpty()) {
                    calcSelectActivity.runOnUiThread(new CalcErrorRefresher(calcSelectActivity, 2));
                } else {
                    calcSelectActivity.runOnUiThread(new CalcErrorRefresher(calcSelectActivity, 1));
                }
                return;
            case 6:
                CalendarSelectActivity calendarSelectActivity = (CalendarSelectActivity) first;
                ArrayList calendarApps = (ArrayList) second;
                String calendarQuery = (String) third;
                // Same refresh for the calendar picker, but the non-empty branch passes variant 0
                // instead of 1.
                calendarSelectActivity.filteredApps.clear();
                calendarSelectActivity.filteredApps.addAll(calendarApps);
                calendarSelectActivity.appAdapter.notifyDataSetChanged();
                calendarSelectActivity.updateAppsCount();
                if (calendarApps.isEmpty() && !calendarQuery.trim().isEmpty()) {
                    calendarSelectActivity.runOnUiThread(new CalendarSelectTask(calendarSelectActivity, 2));
                } else {
                    calendarSelectActivity.runOnUiThread(new CalendarSelectTask(calendarSelectActivity, 0));
                }
                return;
            case 7:
                WorkDatabase workDatabase = (WorkDatabase) first;
                String workName = (String) third;
                WorkManagerImpl tracker = (WorkManagerImpl) second;
                WorkSpecDao workQueryDao = workDatabase.workSpecDao();
                // These getClass calls throw NullPointerException early if the DAO or the name is
                // null, before the query runs.
                workQueryDao.getClass();
                workName.getClass();

                // Each id of a still-unfinished work item with this name is handed to
                // processWorkId in list order; an empty list does nothing.
                List workIds = workQueryDao.getUnfinishedWorkWithName(workName);
                Iterator idIterator = workIds.iterator();
                while (idIterator.hasNext()) {
                    BinaryIo.processWorkId(tracker, (String) idIterator.next());
                }
                return;
            case 8:
                CompassLocationHelper.runRefreshTask((Context) first, (Runnable) second, (HandlerThread) third);
                return;
            case 9:
                ServiceComponents components = (ServiceComponents) first;
                TransportContext context = (TransportContext) second;
                // The backend name is read before the try, so a null context throws out of run
                // instead of reaching the callback.
                String backendName = context.backendName;
                EventInternal event = (EventInternal) third;
                components.getClass();
                Logger logger = ServiceComponents.LOG;
                try {
                    // A missing backend is reported both as a warning and through the callback as
                    // an IllegalArgumentException that carries the same message.
                    TransportBackend backend = components.store.get(backendName);
                    if (backend == null) {
                        String format = String.format("Transport backend '%s' is not registered", backendName);
                        logger.warning(format);
                        if (scheduleCallback != null) {
                            scheduleCallback.onSchedule(new IllegalArgumentException(format));
                        }
                    } else {
                        // The event is prepared by the backend before dispatch, and the prepared
                        // event, not the original, goes to the main dispatcher in a DispatchTask
                        // with case 3.
                        EventInternal encoded = ((UploadSettings) backend).prepare(event);
                        components.mainDispatcher.execute(new DispatchTask(3, components, context, encoded));
                    }
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    if (scheduleCallback != null) {
                        scheduleCallback.onSchedule(e);
                    }
                }
                return;
            case 10:
                androidx.fragment.app.f fragmentTransition = (androidx.fragment.app.f) first;
                View view = (View) second;
                androidx.fragment.app.e animation = (androidx.fragment.app.d) third;
                // Ends the view transition before the second call.
                fragmentTransition.a.endViewTransition(view);
                animation.a();
                return;
            case 11:
                EmojiInitializer emojiInitializer = (EmojiInitializer) first;
                AbstractClientBuilder abstractClientBuilder = (AbstractClientBuilder) second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) third;
                try {
                    // A null config is turned into a RuntimeException so that it takes the same
                    // failure path as any other error below.
                    LoaderConfig config = EmojiFontProvider.create(emojiInitializer.context);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontFetchLoader fontsContractCompat = config.loader;
                    // The executor is assigned under the loader's own lock before load is called,
                    // so the load sees the executor that this task was given.
                    synchronized (fontsContractCompat.lock) {
                        fontsContractCompat.executor = threadPoolExecutor;
                    }
                    // The observer receives both the builder and the executor.
                    config.loader.load(new ExecutorShutdownObserver(abstractClientBuilder, threadPoolExecutor));
                    return;
                } catch (Throwable error) {
                    // On any failure the builder is told and the executor is shut down, because no
                    // load will use it.
                    abstractClientBuilder.onFailure(error);
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 12:
                FirebaseMessagingService firebaseMessagingService = (FirebaseMessagingService) first;
                Intent intent = (Intent) second;
                Sender sender = (Sender) third;
                try {
                    // The finally block makes sure the sender gets its result even when
                    // handleIntent throws. The exception still leaves run afterwards.
                    firebaseMessagingService.handleIntent(intent);
                } finally {
                    sender.setResult(null);
                }
                return;
            case 13:
                GallerySelectActivity gallerySelectActivity = (GallerySelectActivity) first;
                ArrayList galleryApps = (ArrayList) second;
                String galleryQuery = (String) third;
                gallerySelectActivity.filteredApps.clear();
                gallerySelectActivity.filteredApps.addAll(galleryApps);
                gallerySelectActivity.adapter.notifyDataSetChanged();
                gallerySelectActivity.updateCountText();
                if (galleryApps.isEmpty() && !galleryQuery.trim().isEmpty()) {
                    gallerySelectActivity.runOnUiThread(new GallerySelectTask(gallerySelectActivity, 3));
                } else {
                    gallerySelectActivity.runOnUiThread(new GallerySelectTask(gallerySelectActivity, 1));
                }
                return;
            case 14:
                GlassAccessibilityService accessibilityService = (GlassAccessibilityService) first;
                Handler handler = (Handler) second;
                AccessibilityEvent accessibilityEvent = (AccessibilityEvent) third;
                // A handler that is no longer the service's scroll handler means this event is
                // stale. It is recycled and dropped without being processed.
                if (handler != accessibilityService.scrollHandler) {
                    accessibilityEvent.recycle();
                    return;
                }
                // The snapshot is taken here, before the post, and both the snapshot and the event
                // go to the UI task. Once the post succeeds, that task holds the event.
                TitledToggle snapshot = GlassAccessibilityService.snapshotEvent(accessibilityEvent);
                if (!accessibilityService.uiHandler
                        .post(new WidgetUpdateRunnable(
                        accessibilityService,
                        handler,
                        accessibilityEvent,
                        snapshot,
                        0))) {
                    // The post was rejected, so the event is released here.
                    accessibilityEvent.recycle();
                }
                return;
            case 15:
                GlassTutorialActivity glassTutorialActivity = (GlassTutorialActivity) first;
                View doneView = (View) second;
                TextView textView = (TextView) third;
                // Each view lookup may return null. A missing sample image or widget skips only
                // the background bake; the rest of the finish steps below still run.
                ImageView imageView = (ImageView) glassTutorialActivity
                        .findViewById(R.id.sample_glass);
                View widget = glassTutorialActivity.findViewById(R.id.sample_widget);
                MaterialCardView glassCard = (MaterialCardView) glassTutorialActivity
                        .findViewById(R.id.sample_card);
                if (imageView == null || widget == null) {
                } else {
                    Bitmap bg = glassTutorialActivity.wallpaperBitmap;
                    int widgetW = widget.getWidth();
                    int widgetH = widget.getHeight();
                    // A width or height of 0 means the widget has not been laid out yet, so its
                    // screen position would be meaningless and the blur is not attempted.
                    if (bg == null || widgetW <= 0 || widgetH <= 0) {
                        // Fallback (no wallpaper / not laid out): translucent glass card.
                        if (glassCard != null) {
                            // ARGB value with alpha 0x33, which is 51 of 255 or about 20% opacity,
                            // over white.
                            glassCard.setCardBackgroundColor(0x33FFFFFF);
                        }
                    } else {
                        int[] wloc = new int[2];
                        // The screen position is captured on this thread, before the worker
                        // starts, together with the size and display metrics, so the blur task
                        // gets fixed values instead of reading views off the UI thread.
                        widget.getLocationOnScreen(wloc);
                        final android.content.res.Resources res =
                                glassTutorialActivity.getResources();
                        final DisplayMetrics dm =
                                res.getDisplayMetrics();
                        // The blur runs on its own named thread, so the bitmap work does not block
                        // this thread. This task does not wait for it.
                        new Thread(
                                new WallpaperBlurTask(
                                        glassTutorialActivity,
                                        dm,
                                        bg,
                                        wloc,
                                        widgetW,
                                        widgetH,
                                        glassCard,
                                        imageView),
                                "GlassTutorialBake")
                                .start();
                    }
                }
                if (doneView != null) {
                    doneView.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(R.string.tut_double_tap_done);
                }
                // introFinished is set and animationStarted is cleared whether or not the bake
                // started.
                glassTutorialActivity.introFinished = true;
                glassTutorialActivity.animationStarted = false;
                View finish =
                        glassTutorialActivity.findViewById(R.id.btn_finish);
                if (finish != null) {
                    // The finish button is shown fully transparent first and then fades to opaque
                    // over 260 ms. Without setAlpha(0f) it would appear at once and the animation
                    // would do nothing.
                    finish.setVisibility(View.VISIBLE);
                    finish.setAlpha(0f);
                    finish.animate().alpha(1f).setDuration(260).start();
                }
                return;
            case 16:
                GlassTutorialActivity tutorialActivity = (GlassTutorialActivity) first;
                ImageView backgroundImage = (ImageView) second;
                Drawable result = (Drawable) third;
                // A finishing activity is left untouched, so a late drawable result does not
                // update a screen that is going away.
                if (!tutorialActivity.isFinishing()) {
                    backgroundImage.setImageDrawable(result);
                    View scrim = tutorialActivity.findViewById(R.id.tut_scrim);
                    if (scrim != null) scrim.setVisibility(View.VISIBLE);
                    // Same fade-in pattern as the finish button, but over 420 ms; the scrim is
                    // made visible under the image before the fade starts.
                    backgroundImage.setAlpha(0f);
                    backgroundImage.animate().alpha(1f).setDuration(420).start();
                }
                return;
            case 17:
                Context appContext = (Context) first;
                SharedPreferences prefs = (SharedPreferences) second;
                BroadcastReceiver.PendingResult pending = (BroadcastReceiver.PendingResult) third;
                int noFlags = GlassUpgradeReceiver.NO_FLAGS;
                // The pending broadcast result is finished in the finally block on every path,
                // including failures, so the broadcast never stays open.
                try {
                    Log.d("GlassUpgrade", "Re-baking every widget's glass with the restored static effects");
                    try {
                        // A refused service start is logged and swallowed, so the migration and
                        // re-bake below still run.
                        ServiceStarter.startMonitorService(appContext);
                    } catch (Throwable t) {
                        Log.w("GlassUpgrade", "monitor service restart refused", t);
                    }
                    // The migration runs before regeneration, so regeneration works on migrated
                    // state.
                    CaptureDebt.migrateOnce(appContext);
                    // Returns how many widgets could not be re-rendered. For example, 3 widgets
                    // with 1 lacking a clean crop gives 1, which keeps the flag unset.
                    int unbaked = WidgetUpdater.regenerateAllFromClean(appContext);
                    // Widgets are pushed again after regeneration whatever the count.
                    WidgetUpdater.updateAllWidgets(appContext);
                    if (unbaked == 0) {
                        // Every widget was re-rendered: mark the re-bake as done.
                        prefs.edit()
                                .putBoolean("rebaked_for_shared_corner_opaque_refraction_v12", true)
                                .apply();
                        Log.d("GlassUpgrade", "Re-bake done");
                    } else {
                        // Some widgets had no clean crop: leave the flag unset so the re-bake runs again.
                        Log.d("GlassUpgrade", "Re-bake left " + unbaked + " widget(s) un-rendered (no clean crop) \u2014 staying armed for the next update");
                    }
                } catch (Throwable t) {
                    Log.e("GlassUpgrade", "Re-bake failed", t);
                } finally {
                    pending.finish();
                }
                return;
            case 18:
                HealthDataSdkService tokenManager = (HealthDataSdkService) first;
                String token = (String) third;
                RemoteBinderHolder2 setPermissionTokenCallback = (RemoteBinderHolder2) second;
                // commit writes synchronously, so the token is stored before the callback is
                // notified below.
                tokenManager.context.getSharedPreferences("PermissionTokenManager.healthdata", Context.MODE_PRIVATE).edit().putString("token", token).commit();
                try {
                    setPermissionTokenCallback.getClass();
                    Parcel parcel = Parcel.obtain();
                    try {
                        // The interface token has to match the descriptor the remote side checks,
                        // or the remote side rejects the call.
                        parcel.writeInterfaceToken("androidx.health.platform.client.impl.sdkservice.ISetPermissionTokenCallback");
                        // The reply parcel is null, so nothing is read back from the remote side.
                        setPermissionTokenCallback.binder.transact(1, parcel, null, 1);
                        parcel.recycle();
                        return;
                    } catch (Throwable failure) {
                        // The parcel is recycled on both the success and the failure path before
                        // the error propagates.
                        parcel.recycle();
                        throw failure;
                    }
                } catch (RemoteException remoteException) {
                    // Only a RemoteException is logged and swallowed; other errors from the
                    // transaction leave run.
                    Log.e("vo1", "HealthDataSdkService#setPermissionToken failed: " + remoteException.getMessage());
                    return;
                }
            case 19:
                MusicAppSelectActivity musicAppSelectActivity = (MusicAppSelectActivity) first;
                ArrayList musicApps = (ArrayList) second;
                String musicQuery = (String) third;
                // Same list refresh as case 0 for the music picker, with AppListLoader variants 4
                // for no matches and 2 otherwise.
                musicAppSelectActivity.filteredApps.clear();
                musicAppSelectActivity.filteredApps.addAll(musicApps);
                musicAppSelectActivity.appAdapter.notifyDataSetChanged();
                musicAppSelectActivity.updateAppsCount();
                if (musicApps.isEmpty() && !musicQuery.trim().isEmpty()) {
                    musicAppSelectActivity.runOnUiThread(new AppListLoader(musicAppSelectActivity, 4));
                } else {
                    musicAppSelectActivity.runOnUiThread(new AppListLoader(musicAppSelectActivity, 2));
                }
                return;
            case 20:
                PhotoActivityCircle photoActivityCircle = (PhotoActivityCircle) first;
                String imagePath = (String) third;
                Bitmap previewBitmap = (Bitmap) second;
                // A null path is ignored entirely: no preview change, no list change, and the save
                // button keeps its state.
                if (imagePath != null) {
                    // The emptiness check must come before the add. Only the first image picked
                    // sets the preview, the style and the name overlay; later images only join the
                    // list.
                    if (photoActivityCircle.imagePaths.isEmpty()) {
                        photoActivityCircle.currentPreviewImage.setImageBitmap(previewBitmap);
                        photoActivityCircle.setBlackAndWhite(photoActivityCircle.blackAndWhite);
                        photoActivityCircle.updateNameOverlay();
                    }
                    photoActivityCircle.imagePaths.add(imagePath);
                    // The adapter receives the whole path list after each addition.
                    photoActivityCircle.imageAdapter.replaceItems(photoActivityCircle.imagePaths);
                    // Saving is enabled once at least one image has been added.
                    photoActivityCircle.saveButton.setEnabled(true);
                }
                return;
            case 21:
                PhotoActivityCircleDuplicate photoActivityCircleDuplicate = (PhotoActivityCircleDuplicate) first;
                String duplicatePath = (String) third;
                Bitmap duplicateBitmap = (Bitmap) second;
                if (duplicatePath != null) {
                    // Same as case 20 but without a name overlay update; the black-and-white
                    // setting is reapplied to the new preview.
                    if (photoActivityCircleDuplicate.imagePaths.isEmpty()) {
                        photoActivityCircleDuplicate.previewImage.setImageBitmap(duplicateBitmap);
                        photoActivityCircleDuplicate.setBlackAndWhite(photoActivityCircleDuplicate.blackAndWhite);
                    }
                    photoActivityCircleDuplicate.imagePaths.add(duplicatePath);
                    photoActivityCircleDuplicate.imageAdapter.replaceItems(photoActivityCircleDuplicate.imagePaths);
                    photoActivityCircleDuplicate.saveButton.setEnabled(true);
                }
                return;
            case 22:
                PhotoActivityCircleRounded photoActivityCircleRounded = (PhotoActivityCircleRounded) first;
                String roundedPath = (String) third;
                Bitmap roundedBitmap = (Bitmap) second;
                if (roundedPath != null) {
                    // Same first-image rule; the grayscale flag is reapplied through
                    // applyPreviewStyle.
                    if (photoActivityCircleRounded.imagePaths.isEmpty()) {
                        photoActivityCircleRounded.previewImage.setImageBitmap(roundedBitmap);
                        photoActivityCircleRounded.applyPreviewStyle(photoActivityCircleRounded.grayscaleEnabled);
                    }
                    photoActivityCircleRounded.imagePaths.add(roundedPath);
                    photoActivityCircleRounded.imagesAdapter.replaceItems(photoActivityCircleRounded.imagePaths);
                    photoActivityCircleRounded.saveButton.setEnabled(true);
                }
                return;
            case 23:
                WorkProcessor processor = (WorkProcessor) first;
                WorkerResult workerResult = (WorkerResult) second;
                WorkerRunner runner = (WorkerRunner) third;
                processor.getClass();
                try {
                    // Blocks until the worker's future completes. If the wait is interrupted or
                    // the worker failed, the result falls back to true, so the work is treated as
                    // needing a reschedule.
                    runsBackgroundResults = workerResult.future.get().booleanValue();
                } catch (InterruptedException | ExecutionException waitFailure) {
                    runsBackgroundResults = true;
                }
                // Removal and listener notification happen under the processor lock, so they
                // cannot interleave with other lock holders.
                synchronized (processor.lock) {
                    WorkGenerationalId identity = WorkSpecKt.generationalId(runner.spec);
                    String workId = identity.getWorkSpecId();
                    // The worker is removed only if the registered runner is this runner. A newer
                    // runner registered under the same id stays in place.
                    if (processor.findWorker(workId) == runner) {
                        processor.removeWorker(workId);
                    }
                    androidx.work.Logger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workId + " executed; reschedule = " + runsBackgroundResults);
                    Iterator listenerIterator = processor.listeners.iterator();
                    while (listenerIterator.hasNext()) {
                        ((ExecutionListener) listenerIterator.next()).onExecuted(identity, runsBackgroundResults);
                    }
                }
                return;
            case 24:
                TikTokSelectActivity tikTokSelectActivity = (TikTokSelectActivity) first;
                ArrayList tikTokApps = (ArrayList) second;
                String tikTokQuery = (String) third;
                // Same list refresh as case 0 for the TikTok picker, using its own count-text
                // method.
                tikTokSelectActivity.filteredApps.clear();
                tikTokSelectActivity.filteredApps.addAll(tikTokApps);
                tikTokSelectActivity.appsAdapter.notifyDataSetChanged();
                tikTokSelectActivity.updateAppsCountText();
                if (tikTokApps.isEmpty() && !tikTokQuery.trim().isEmpty()) {
                    tikTokSelectActivity.runOnUiThread(new TikTokSelectRunnable(tikTokSelectActivity, 2));
                } else {
                    tikTokSelectActivity.runOnUiThread(new TikTokSelectRunnable(tikTokSelectActivity, 1));
                }
                return;
            case 25:
                WallpapersFragmentState wallpapersFragmentState = (WallpapersFragmentState) first;
                List wallpapers = (List) second;
                View recyclerView = (RecyclerView) third;
                // Stops the pull-to-refresh spinner only if one is showing.
                if (wallpapersFragmentState.swipeRefresh.isRefreshing()) {
                    wallpapersFragmentState.swipeRefresh.setRefreshing(false);
                }

                // The loading view fades out over 300 ms, and the end action runs a WallpapersTask
                // with case 3 once the fade has finished.
                wallpapersFragmentState.loadingView.animate()
                        .alpha(0.0f)
                        .setDuration(300)
                        .withEndAction(new WallpapersTask(wallpapersFragmentState, 3))
                        .start();

                WallpaperGridAdapter wallpaperAdapter = wallpapersFragmentState.adapter;
                // A null list becomes an empty list, so the adapter never holds null items.
                if (wallpapers == null) {
                    wallpaperAdapter.getClass();
                    wallpapers = new ArrayList();
                }
                wallpaperAdapter.items = wallpapers;
                // -1 clears any selection; an old index could point past the end of the new list.
                wallpaperAdapter.selectedPosition = -1;
                wallpaperAdapter.notifyDataSetChanged();

                // Queued on the view instead of run inline, so it runs after the adapter change
                // has been posted.
                recyclerView.post(new TaskRunner2(25, wallpapersFragmentState, recyclerView));
                return;
            case 26:
                WeatherAppSelectActivity weatherAppSelectActivity = (WeatherAppSelectActivity) first;
                ArrayList weatherApps = (ArrayList) second;
                String weatherQuery = (String) third;
                // Same list refresh as case 0 for the weather app picker.
                weatherAppSelectActivity.filteredApps.clear();
                weatherAppSelectActivity.filteredApps.addAll(weatherApps);
                weatherAppSelectActivity.adapter.notifyDataSetChanged();
                weatherAppSelectActivity.updateCountText();
                if (weatherApps.isEmpty() && !weatherQuery.trim().isEmpty()) {
                    weatherAppSelectActivity.runOnUiThread(new WeatherAppTask(weatherAppSelectActivity, 2));
                } else {
                    weatherAppSelectActivity.runOnUiThread(new WeatherAppTask(weatherAppSelectActivity, 1));
                }
                return;
            case 27:
                WeatherConfigActivity weatherConfigActivity = (WeatherConfigActivity) first;
                String label = (String) third;
                Location location = (Location) second;
                // The label is applied only while the activity is alive and a label exists. A null
                // location with a non-null label would throw here.
                if (!weatherConfigActivity.isFinishing() && !weatherConfigActivity.isDestroyed() && label != null) {
                    weatherConfigActivity.locationInput.updateCoordinatesLabel(location.getLatitude(), location.getLongitude(), label);
                }
                return;
            case 28:
                // Passes the three arguments through unchanged.
                WidgetCaptureUpdates.updateOutlinedWidget((AppWidgetManager) first, (ComponentName) second, (RemoteViews) third);
                return;
            default:
                // Reached for every caseId without its own branch above.
                WidgetConfigureActivity widgetConfigureActivity = (WidgetConfigureActivity) first;
                Dialog dialog = (AppDialog) second;
                Button button = (Button) third;
                int lastWidgetId = WidgetConfigureActivity.lastWidgetId;
                // Width greater than 0 shows that the button has been laid out. Without this check
                // the screen position would be zeros and the highlight would land in the corner.
                if (!widgetConfigureActivity.isFinishing() && dialog.isShowing() && button.getWidth() > 0) {
                    try {
                        int[] loc = new int[2];
                        button.getLocationOnScreen(loc);
                        // Screen coordinates plus size. For example, a location of (100, 400) and
                        // a size of 200 by 80 gives Rect(100, 400, 300, 480).
                        Rect targetRect = new Rect(
                                loc[0],
                                loc[1],
                                loc[0] + button.getWidth(),
                                loc[1] + button.getHeight());

                        TutorialHighlight highlight = new TutorialHighlight(
                                targetRect,
                                widgetConfigureActivity.getString(R.string.coach_update_glass_title),
                                widgetConfigureActivity.getString(R.string.coach_update_glass_body));
                        highlight.outerColor = R.color.backdrop_base;
                        highlight.outerAlpha = 0.92f;
                        highlight.titleColor = android.R.color.white;
                        highlight.titleSize = 19;
                        highlight.descriptionColor = android.R.color.white;
                        highlight.descriptionSize = 14;
                        highlight.textColor = android.R.color.white;
                        highlight.drawShadow = true;
                        // Not cancelable, so the overlay stays until the target listener closes
                        // it.
                        highlight.cancelable = false;
                        highlight.tintTarget = true;

                        // The overlay is kept on the activity, which lets the activity reach it
                        // later.
                        widgetConfigureActivity.captureOverlay =
                                CaptureOverlay.showFor(dialog,
                                        highlight,
                                        new CoachTargetListener(widgetConfigureActivity,
                                                button));
                    } catch (Exception ignored) {

                    }
                }
                return;
        }
    }
}
