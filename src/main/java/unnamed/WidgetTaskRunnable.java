/*
 * Runs one of several background jobs for home-screen widgets, chosen by taskType. Tasks 0, 2, 4
 * and 5 poll a MediaController once a second while playback continues and push progress or refresh
 * requests for one music widget. Tasks 1 and 3 drop a widget's stored media callback and
 * reschedule updates. Tasks 7, 9 and 11 turn a picked image into saved data inside a
 * SettableFuture. Tasks 6, 8 and 10 wait on such a future, store its result in shared preferences
 * and count down a shared counter, so the last one finishes the configuration activity; any other
 * type updates the speed test widget.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.renroza.liquidglass.widgets.activities.PhotoLoveActivity;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivityR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveLargeActivityR;
import com.renroza.liquidglass.widgets.componants.creative.SpeedTestWidget;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLarge2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicLargeR;
import com.renroza.liquidglass.widgets.componants.photos.PhotoLoveSquare;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveLargeR;
import com.renroza.liquidglass.widgets.componants.photos_res.PhotoLoveSquareR;

import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class WidgetTaskRunnable implements Runnable {

    // Selects which task run() performs
    public final int taskType;
    /**
     * Widget id for the media and speed test tasks, but the image index for the photo tasks 6 to
     * 11.
     */
    public final int widgetId;
    /**
     * Provider, callback, activity or options Bundle, depending on taskType; run casts it to the
     * type its branch expects, so the constructor used and taskType must agree.
     */
    public final Object payload;
    /**
     * MediaController, id array, image Uri, image future or speed test text, depending on
     * taskType.
     */
    public final Object extra;
    /**
     * AppWidgetManager for widget tasks; for photo tasks, either the AtomicBoolean success flag or
     * the picked Bitmap.
     */
    public final Object manager;
    /**
     * Context for widget tasks; for photo tasks, either the AtomicInteger counter or the future to
     * complete.
     */
    public final Object context;

    /**
     * Builds the type 12 job, which run handles in its default branch by passing these values to
     * SpeedTestWidget.updateWidget.
     */
    public WidgetTaskRunnable(int widgetId, AppWidgetManager manager, Context context, Bundle options, String text) {
        this.taskType = 12;
        this.context = context;
        this.manager = manager;
        this.widgetId = widgetId;
        this.payload = options;
        this.extra = text;
    }

    /**
     * Used for the playback polling tasks; the controller goes into extra and the provider into
     * payload.
     */
    public WidgetTaskRunnable(AppWidgetProvider provider, int widgetId, MediaController controller, AppWidgetManager manager, Context context, int taskType) {
        this.taskType = taskType;
        this.payload = provider;
        this.widgetId = widgetId;
        this.extra = controller;
        this.manager = manager;
        this.context = context;
    }

    /**
     * Same field layout as the constructor above, with the arguments in another order.
     */
    public WidgetTaskRunnable(AppWidgetProvider provider, MediaController controller, Context context, AppWidgetManager manager, int widgetId, int taskType) {
        this.taskType = taskType;
        this.payload = provider;
        this.extra = controller;
        this.context = context;
        this.manager = manager;
        this.widgetId = widgetId;
    }

    /**
     * Used for the callback tasks 1 and 3: widgetId is the key removed from the callback map, and
     * the callback's provider is rescheduled for the ids kept in extra.
     */
    public WidgetTaskRunnable(MediaController.Callback callback, int widgetId, Context context, AppWidgetManager manager, int[] ids, int taskType) {
        this.taskType = taskType;
        this.payload = callback;
        this.widgetId = widgetId;
        this.context = context;
        this.manager = manager;
        this.extra = ids;
    }

    /**
     * Used for the photo tasks 6 to 11, where index is an image position and extra, manager and
     * context hold the future, flag, counter, Uri or Bitmap that each branch casts them to.
     */
    public WidgetTaskRunnable(BaseActivity activity, Object extra, int index, Object manager, Object context, int taskType) {
        this.taskType = taskType;
        this.payload = activity;
        this.extra = extra;
        this.widgetId = index;
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                MusicBar2R widget = (MusicBar2R) this.payload;
                MediaController controller = (MediaController) this.extra;
                String threadTag = "MusicBar2RFixed";
                AppWidgetManager appWidgetManager = (AppWidgetManager) this.manager;
                Context context2 = (Context) this.context;
                // Despite its name, this holds the widget id, used only for logging and for the
                // progress update.
                int totalWidth = this.widgetId;
                CommonUtils.logWithId(totalWidth, "Progress thread started for widget: ", threadTag);
                try {
                    while (true) {
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        // Because the thread sleeps before the first check, the first progress
                        // update arrives about a second after the thread starts.
                        Thread.sleep(1000);
                        PlaybackState state = controller.getPlaybackState();
                        // The thread ends as soon as
                        // playback pauses or stops, or the session has no state, so polling does
                        // not resume on its own.
                        if (state == null || state.getState() != PlaybackState.STATE_PLAYING) {
                            break;
                        }
                        MediaMetadata currentMetadata = controller.getMetadata();
                        // Without metadata there is no duration, so the thread stops instead of
                        // waiting.
                        if (currentMetadata == null) {
                            Log.d(threadTag, "State or metadata null, stopping progress thread");
                            break;
                        }
                        if (state.getState() == PlaybackState.STATE_PLAYING) {
                            // Extrapolates from the last reported position: position plus speed
                            // times the real time elapsed since that report. For example, 30000 ms
                            // reported 2000 ms ago at speed 1.0 gives 32000 ms.
                            long currentPosition = state.getPosition() + (long) (state.getPlaybackSpeed() * (SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()));
                            long duration = currentMetadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                            // A duration of 0 or less means the length is unknown, so nothing is
                            // posted for that tick and polling goes on.
                            if (duration > 0) {
                                // Multiplying before dividing keeps precision under integer
                                // division: 32000 ms of 200000 ms gives 3200000 / 200000 = 16
                                // percent, and 199999 of 200000 truncates to 99.
                                int progressPercent = (int) ((currentPosition * 100) / duration);
                                // The widget update is posted to the provider class's shared
                                // handler instead of being run on this polling thread.
                                MusicBar2R.mainHandler.post(new ProgressUpdateTask(widget, appWidgetManager, totalWidth, context2, progressPercent, currentPosition, duration, 0));
                            }
                        } else {
                            Log.d(threadTag, "Music not playing, progress thread waiting");
                        }
                    }
                } catch (InterruptedException e) {
                    Log.d(threadTag, "Progress thread interrupted for widget: " + totalWidth);
                    // Restoring the interrupt flag lets the owner of this thread still see that it
                    // was interrupted.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // Any other exception, such as one thrown by the controller, ends polling
                    // after logging; the closing log below still runs.
                    Log.e(threadTag, "Error in progress thread", e);
                } catch (Throwable t) {
                    // Errors are not swallowed: the end is logged here because the log after the
                    // try is skipped, and then the throwable propagates.
                    CommonUtils.logWithId(totalWidth, "Progress thread ended for widget: ", threadTag);
                    throw t;
                }
                CommonUtils.logWithId(totalWidth, "Progress thread ended for widget: ", threadTag);
                return;
            // Here payload must be a WidgetMediaCallback whose provider is a MusicBar2R, and extra
            // must be the id array.
            case 1:
                WidgetMediaCallback callback = (WidgetMediaCallback) this.payload;
                Context context = (Context) this.context;
                AppWidgetManager appWidgetManager2 = (AppWidgetManager) this.manager;
                int[] ids = (int[]) this.extra;
                int id = this.widgetId;
                // The callback map is keyed by the boxed widget id. This widget's entry is removed
                // before the provider is asked to schedule an update for every id in ids, with the
                // flag set to true.
                MusicBar2R.sessionCallbacks.remove(Integer.valueOf(id));
                MusicBar2R musicBar2R = (MusicBar2R) callback.provider;
                musicBar2R.scheduleUpdate(context, appWidgetManager2, ids, true);
                return;
            case 2:
                MusicBarR barWidget = (MusicBarR) this.payload;
                MediaController controller2 = (MediaController) this.extra;
                AppWidgetManager appWidgetManager3 = (AppWidgetManager) this.manager;
                Context context3 = (Context) this.context;
                String threadTag2 = "MusicBarRFixed";
                int totalWidth2 = this.widgetId;
                CommonUtils.logWithId(totalWidth2, "Progress thread started for widget: ", threadTag2);
                try {
                    while (true) {
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        Thread.sleep(1000);
                        PlaybackState state2 = controller2.getPlaybackState();
                        if (state2 == null || state2.getState() != PlaybackState.STATE_PLAYING) {
                            break;
                        }
                        MediaMetadata currentMetadata2 = controller2.getMetadata();
                        if (currentMetadata2 == null) {
                            Log.d(threadTag2, "State or metadata null, stopping progress thread");
                            break;
                        }
                        if (state2.getState() == PlaybackState.STATE_PLAYING) {
                            long currentPosition2 = state2.getPosition() + (long) (state2.getPlaybackSpeed() * (SystemClock.elapsedRealtime() - state2.getLastPositionUpdateTime()));
                            long duration2 = currentMetadata2.getLong(MediaMetadata.METADATA_KEY_DURATION);
                            if (duration2 > 0) {
                                int progressPercent2 = (int) ((currentPosition2 * 100) / duration2);
                                // Differs from task 0 only in the widget type, log tag, handler
                                // and last ProgressUpdateTask argument.
                                MusicBarR.mainHandler.post(new ProgressUpdateTask(barWidget, appWidgetManager3, totalWidth2, context3, progressPercent2, currentPosition2, duration2, 1));
                            }
                        } else {
                            Log.d(threadTag2, "Music not playing, progress thread waiting");
                        }
                    }
                } catch (InterruptedException e) {
                    Log.d(threadTag2, "Progress thread interrupted for widget: " + totalWidth2);
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    Log.e(threadTag2, "Error in progress thread", e);
                } catch (Throwable t) {
                    CommonUtils.logWithId(totalWidth2, "Progress thread ended for widget: ", threadTag2);
                    throw t;
                }
                CommonUtils.logWithId(totalWidth2, "Progress thread ended for widget: ", threadTag2);
                return;
            case 3:
                WidgetMediaCallback callback2 = (WidgetMediaCallback) this.payload;
                Context context4 = (Context) this.context;
                AppWidgetManager appWidgetManager4 = (AppWidgetManager) this.manager;
                int[] ids2 = (int[]) this.extra;
                int id2 = this.widgetId;
                // Same as task 1, but uses MusicBarR's mediaCallbacks map and provider.
                MusicBarR.mediaCallbacks.remove(Integer.valueOf(id2));
                MusicBarR musicBarR = (MusicBarR) callback2.provider;
                musicBarR.scheduleUpdate(context4, appWidgetManager4, ids2, true);
                return;
            case 4:
                MusicLarge2R widget2 = (MusicLarge2R) this.payload;
                MediaController controller3 = (MediaController) this.extra;
                Context context5 = (Context) this.context;
                AppWidgetManager appWidgetManager5 = (AppWidgetManager) this.manager;
                int id3 = this.widgetId;
                try {
                    // Unlike tasks 0 and 2, this loop logs nothing and returns at once when the
                    // state is missing or not playing.
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(1000);
                        PlaybackState state3 = controller3.getPlaybackState();
                        if (state3 == null || state3.getState() != PlaybackState.STATE_PLAYING) {
                            return;
                        }
                        MediaMetadata currentMetadata3 = controller3.getMetadata();
                        // Missing metadata skips the tick instead of ending the loop.
                        if (currentMetadata3 != null && state3.getState() == PlaybackState.STATE_PLAYING) {
                            long position = state3.getPosition() + (long) (state3.getPlaybackSpeed() * (SystemClock.elapsedRealtime() - state3.getLastPositionUpdateTime()));
                            long duration3 = currentMetadata3.getLong(MediaMetadata.METADATA_KEY_DURATION);
                            if (duration3 > 0) {
                                // Asks the provider to refresh this single widget, with the flag
                                // false, instead of posting a computed percentage.
                                widget2.scheduleUpdate(context5, appWidgetManager5, new int[]{id3}, false);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and ends the job.
                    Thread.currentThread().interrupt();
                }
                return;
            // Same polling as task 4, for a MusicLargeR.
            case 5:
                MusicLargeR musicProvider = (MusicLargeR) this.payload;
                MediaController controller4 = (MediaController) this.extra;
                Context context6 = (Context) this.context;
                AppWidgetManager appWidgetManager9 = (AppWidgetManager) this.manager;
                int id4 = this.widgetId;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(1000);
                        PlaybackState state4 = controller4.getPlaybackState();
                        // As in task 4, a paused, stopped or missing state ends the thread.
                        if (state4 == null || state4.getState() != PlaybackState.STATE_PLAYING) {
                            return;
                        }
                        MediaMetadata currentMetadata4 = controller4.getMetadata();
                        if (currentMetadata4 != null && state4.getState() == PlaybackState.STATE_PLAYING) {
                            long position2 = state4.getPosition() + (long) (state4.getPlaybackSpeed() * (SystemClock.elapsedRealtime() - state4.getLastPositionUpdateTime()));
                            long duration4 = currentMetadata4.getLong(MediaMetadata.METADATA_KEY_DURATION);
                            if (duration4 > 0) {
                                musicProvider.scheduleUpdate(context6, appWidgetManager9, new int[]{id4}, false);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return;
            case 6:
                PhotoLoveActivity activity = (PhotoLoveActivity) this.payload;
                SettableFuture<Object> imageDataFuture = (SettableFuture<Object>) this.extra;
                AtomicBoolean allSuccess = (AtomicBoolean) this.manager;
                AtomicInteger latch = (AtomicInteger) this.context;
                int index = this.widgetId;
                try {
                    // Blocks this thread until the paired save job completes the future; a failure
                    // stored there is thrown as an ExecutionException and caught below.
                    String imageData = (String) imageDataFuture.get();
                    if (imageData != null) {
                        int widgetId = activity.widgetId;
                        // The preference key is the prefix for this image slot followed by the
                        // widget id, so each slot of each widget gets its own entry.
                        String key = PhotoLoveActivity.imagePrefixes[index] + widgetId;
                        // apply queues the write and returns without waiting for the disk.
                        activity.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit().putString(key, imageData).apply();
                    } else {
                        // A null result counts as a failure; the save job produces null when it
                        // was given neither a Uri nor a Bitmap.
                        allSuccess.set(false);
                    }
                } catch (Exception e) {
                    allSuccess.set(false);
                    // The log numbers images from 1, so index 0 is reported as image 1.
                    Log.e("PhotoLoveActivity", "Error processing image " + (index + 1), e);
                }
                // Each job decrements the counter whether it succeeded or not, so with the counter
                // started at the number of images, only the last job sees zero and finishes.
                if (latch.decrementAndGet() == 0) {
                    // Only when every image was stored: refresh all placed PhotoLoveSquare
                    // widgets, then return RESULT_OK with the widget id and close.
                    if (allSuccess.get()) {
                        AppWidgetManager appWidgetManager6 = AppWidgetManager.getInstance(activity);
                        ComponentName widget3 = new ComponentName(activity, PhotoLoveSquare.class);
                        int[] ids3 = appWidgetManager6.getAppWidgetIds(widget3);
                        // The update broadcast goes out only when at least one such widget is
                        // placed.
                        if (ids3.length > 0) {
                            Intent updateAll = new Intent(activity, PhotoLoveSquare.class);
                            updateAll.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                            updateAll.putExtra("appWidgetIds", ids3);
                            activity.sendBroadcast(updateAll);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("appWidgetId", activity.widgetId);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        // On any failure the activity stays open, and a follow-up task is posted
                        // to its handler.
                        activity.mainHandler.post(new PhotoLoveSaveTask(activity, 0));
                    }
                }
                return;
            case 7:
                PhotoLoveActivity activity2 = (PhotoLoveActivity) this.payload;
                Uri imageUri = (Uri) this.extra;
                Bitmap selectedBitmap = (Bitmap) this.manager;
                SettableFuture<Object> futureImpl = (SettableFuture<Object>) this.context;
                try {
                    // A Uri takes precedence over an in-memory Bitmap: the Uri's image is loaded
                    // through the content resolver before saving. With neither, the future is set
                    // to null; widgetId here carries the image index.
                    futureImpl.set(imageUri != null
                            ? activity2.saveBitmap(MediaStore.Images.Media.getBitmap(activity2.getContentResolver(), imageUri), this.widgetId)
                            : selectedBitmap != null ? activity2.saveBitmap(selectedBitmap, this.widgetId) : null);
                } catch (Exception e) {
                    // Load or save errors complete the future exceptionally, so the waiting job
                    // records a failure instead of blocking forever.
                    futureImpl.setException(e);
                }
                return;
            case 8:
                // Same storing and countdown as task 6, for PhotoLoveActivityR and its
                // PhotoLoveSquareR widgets.
                PhotoLoveActivityR activity3 = (PhotoLoveActivityR) this.payload;
                SettableFuture<Object> imageDataFuture2 = (SettableFuture<Object>) this.extra;
                AtomicBoolean allSuccess2 = (AtomicBoolean) this.manager;
                AtomicInteger latch2 = (AtomicInteger) this.context;
                int index2 = this.widgetId;
                try {
                    String imageData2 = (String) imageDataFuture2.get();
                    if (imageData2 != null) {
                        int widgetId2 = activity3.widgetId;
                        String key2 = PhotoLoveActivityR.imagePrefixes[index2] + widgetId2;
                        activity3.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit().putString(key2, imageData2).apply();
                    } else {
                        allSuccess2.set(false);
                    }
                } catch (Exception e) {
                    allSuccess2.set(false);
                    Log.e("PhotoLoveActivity", "Error processing image " + (index2 + 1), e);
                }
                if (latch2.decrementAndGet() == 0) {
                    if (allSuccess2.get()) {
                        AppWidgetManager appWidgetManager7 = AppWidgetManager.getInstance(activity3);
                        ComponentName widget4 = new ComponentName(activity3, PhotoLoveSquareR.class);
                        int[] ids4 = appWidgetManager7.getAppWidgetIds(widget4);
                        if (ids4.length > 0) {
                            Intent updateAll2 = new Intent(activity3, PhotoLoveSquareR.class);
                            updateAll2.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                            updateAll2.putExtra("appWidgetIds", ids4);
                            activity3.sendBroadcast(updateAll2);
                        }
                        Intent intent2 = new Intent();
                        intent2.putExtra("appWidgetId", activity3.widgetId);
                        activity3.setResult(Activity.RESULT_OK, intent2);
                        activity3.finish();
                    } else {
                        // Failure follow-up for this activity, posted to its handler.
                        activity3.mainHandler.post(new SaveImagesTask(activity3, 0));
                    }
                }
                return;
            case 9:
                // Same loading as task 7, for PhotoLoveActivityR.
                PhotoLoveActivityR activity4 = (PhotoLoveActivityR) this.payload;
                Uri imageUri2 = (Uri) this.extra;
                Bitmap selectedBitmap2 = (Bitmap) this.manager;
                SettableFuture<Object> futureImpl2 = (SettableFuture<Object>) this.context;
                try {
                    futureImpl2.set(imageUri2 != null
                            ? activity4.saveBitmap(MediaStore.Images.Media.getBitmap(activity4.getContentResolver(), imageUri2), this.widgetId)
                            : selectedBitmap2 != null ? activity4.saveBitmap(selectedBitmap2, this.widgetId) : null);
                } catch (Exception e) {
                    futureImpl2.setException(e);
                }
                return;
            case 10:
                // Same as task 6, for PhotoLoveLargeActivityR and its PhotoLoveLargeR widgets,
                // logging under its own tag.
                PhotoLoveLargeActivityR activity5 = (PhotoLoveLargeActivityR) this.payload;
                SettableFuture<Object> imageDataFuture3 = (SettableFuture<Object>) this.extra;
                AtomicBoolean allSuccess3 = (AtomicBoolean) this.manager;
                AtomicInteger latch3 = (AtomicInteger) this.context;
                int index3 = this.widgetId;
                try {
                    String imageData3 = (String) imageDataFuture3.get();
                    if (imageData3 != null) {
                        int widgetId3 = activity5.widgetId;
                        String key3 = PhotoLoveLargeActivityR.imagePrefixes[index3] + widgetId3;
                        activity5.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit().putString(key3, imageData3).apply();
                    } else {
                        allSuccess3.set(false);
                    }
                } catch (Exception e) {
                    allSuccess3.set(false);
                    Log.e("PhotoLoveLargeActivityR", "Error processing image " + (index3 + 1), e);
                }
                if (latch3.decrementAndGet() == 0) {
                    if (allSuccess3.get()) {
                        AppWidgetManager appWidgetManager8 = AppWidgetManager.getInstance(activity5);
                        ComponentName widget5 = new ComponentName(activity5, PhotoLoveLargeR.class);
                        int[] ids5 = appWidgetManager8.getAppWidgetIds(widget5);
                        if (ids5.length > 0) {
                            Intent updateAll3 = new Intent(activity5, PhotoLoveLargeR.class);
                            updateAll3.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                            updateAll3.putExtra("appWidgetIds", ids5);
                            activity5.sendBroadcast(updateAll3);
                        }
                        Intent intent3 = new Intent();
                        intent3.putExtra("appWidgetId", activity5.widgetId);
                        activity5.setResult(Activity.RESULT_OK, intent3);
                        activity5.finish();
                    } else {
                        activity5.mainHandler.post(new PhotoLoveLargeSaveTask(activity5, 1));
                    }
                }
                return;
            case 11:
                // Same loading as task 7, for PhotoLoveLargeActivityR.
                PhotoLoveLargeActivityR activity6 = (PhotoLoveLargeActivityR) this.payload;
                Uri imageUri3 = (Uri) this.extra;
                Bitmap selectedBitmap3 = (Bitmap) this.manager;
                SettableFuture<Object> futureImpl3 = (SettableFuture<Object>) this.context;
                try {
                    futureImpl3.set(imageUri3 != null
                            ? activity6.saveBitmap(MediaStore.Images.Media.getBitmap(activity6.getContentResolver(), imageUri3), this.widgetId)
                            : selectedBitmap3 != null ? activity6.saveBitmap(selectedBitmap3, this.widgetId) : null);
                } catch (Exception e) {
                    futureImpl3.setException(e);
                }
                return;
            default:
                // Reached for type 12 and for any type above 11; payload and extra are cast to the
                // Bundle and String that the speed test constructor stored.
                SpeedTestWidget.updateWidget(this.widgetId, (AppWidgetManager) this.manager, (Context) this.context, (Bundle) this.payload, (String) this.extra);
                return;
        }
    }
}
