/*
 * Runs one of several deferred jobs on whatever thread executes it. The integer action picks the
 * job, and the meaning of the four untyped slots changes with that job. Actions 2 to 12 refresh a
 * music widget while holding that widget class's static lock, then clear its pending flag and
 * stored task so the next refresh can be queued. Other actions handle an accessibility scroll
 * event, fade a bitmap into a tutorial card, cancel and reschedule WorkManager work, check health
 * read permission before posting UI work, or finish a switch to silent ringer mode. Callers must
 * fill the slots with exactly the types the chosen branch casts to, or run() throws
 * ClassCastException.
 */
package unnamed;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;


import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import com.renroza.liquidglass.widgets.activities.GlassTutorialActivity;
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
import com.renroza.liquidglass.widgets.componants.small_system_res.SoundModeWidgetSquareR;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

import java.util.List;


public final class WidgetUpdateRunnable implements Runnable {
    /**
     * Chooses the branch in run(). Values 0 to 14 pick a specific job. Every other value falls to
     * the silent-mode branch, including the 15 set by the sound-mode constructor.
     */
    public final int action;
    /**
     * Slot whose type depends on action: a Context for most actions, but a Handler for action 0, a
     * Bitmap for action 1 and a WorkGenerationalId for action 13.
     */
    public final Object context;
    /**
     * Slot whose type depends on action: an AppWidgetManager for the music actions, an
     * AccessibilityEvent for 0, a MaterialCardView for 1, a Configuration for 13, a View for 14
     * and a NotificationManager for the default branch.
     */
    public final Object manager;
    /**
     * Slot whose type depends on action: the int[] of widget ids for the music actions, and a
     * TitledToggle, ImageView, WorkDatabase, TextView or PendingResult for 0, 1, 13, 14 and the
     * default branch.
     */
    public final Object payload;
    /**
     * The object acted on: the widget instance for music actions, otherwise the accessibility
     * service, tutorial activity, scheduler list, settings fragment or AudioManager.
     */
    public final Object target;

        /**
         * Refreshes MusicOval under its static lock. Any Exception is logged and swallowed. The
         * finally block resets the pending flag and stored task, so a failed refresh still lets a
         * new one be scheduled.
         */
        private void runOvalUpdate() {
                    MusicOval widget = (MusicOval) target;
                    Context context = (Context) this.context;
                    AppWidgetManager manager = (AppWidgetManager) this.manager;
                    int[] appWidgetIds = (int[]) payload;

                    // Holding the class-wide lock makes the refresh and the reset of the shared
                    // static fields a single step for any other code that synchronises on the same
                    // object.
                    synchronized (MusicOval.lock) {
                        try {
                            widget.performUpdate(context, manager, appWidgetIds);
                        } catch (Exception e) {
                            Log.e("MusicSimpleNewTest", "Error in scheduled update", e);
                        } finally {
                            MusicOval.updatePending = false;
                            MusicOval.pendingUpdate = null;
                        }
                    }
        }

        /**
         * Same locked-refresh pattern as runOvalUpdate, bound to MusicSimple's lock and pending
         * fields.
         */
        private void runMusicSimpleUpdate() {
                    MusicSimple widget = (MusicSimple) target;
                    Context context = (Context) this.context;
                    AppWidgetManager manager = (AppWidgetManager) this.manager;
                    int[] appWidgetIds = (int[]) payload;

                    synchronized (MusicSimple.lock) {
                        try {
                            widget.performUpdate(context, manager, appWidgetIds);
                        } catch (Exception e) {
                            Log.e("MusicSimpleNewTest", "Error in scheduled update", e);
                        } finally {
                            MusicSimple.updatePending = false;
                            MusicSimple.pendingUpdate = null;
                        }
                    }
        }

        /**
         * Same locked-refresh pattern, bound to MusicSimple2's lock and pending fields.
         */
        private void runMusicSimple2Update() {
                    MusicSimple2 widget = (MusicSimple2) target;
                    Context context = (Context) this.context;
                    AppWidgetManager manager = (AppWidgetManager) this.manager;
                    int[] appWidgetIds = (int[]) payload;

                    synchronized (MusicSimple2.lock) {
                        try {
                            widget.performUpdate(context, manager, appWidgetIds);
                        } catch (Exception e) {
                            Log.e("MusicSimple2NewTest", "Error in scheduled update", e);
                        } finally {
                            MusicSimple2.updatePending = false;
                            MusicSimple2.pendingUpdate = null;
                        }
                    }
        }

        /**
         * Same pattern for MusicSimple2R, whose lock field is updateLock.
         */
        private void runMusicSimple2RUpdate() {
                    MusicSimple2R widget = (MusicSimple2R) target;
                    Context context = (Context) this.context;
                    AppWidgetManager manager = (AppWidgetManager) this.manager;
                    int[] appWidgetIds = (int[]) payload;

                    synchronized (MusicSimple2R.updateLock) {
                        try {
                            widget.performUpdate(context, manager, appWidgetIds);
                        } catch (Exception e) {
                            Log.e("MusicSimple2RNewTest", "Error in scheduled update", e);
                        } finally {
                            MusicSimple2R.updatePending = false;
                            MusicSimple2R.pendingUpdate = null;
                        }
                    }
        }

        /**
         * Same pattern for MusicSimpleR. Its refresh method is updateWidgets, not performUpdate,
         * and its lock is stateLock.
         */
        private void runMusicSimpleRUpdate() {
                    MusicSimpleR widget = (MusicSimpleR) target;
                    Context context = (Context) this.context;
                    AppWidgetManager manager = (AppWidgetManager) this.manager;
                    int[] appWidgetIds = (int[]) payload;

                    synchronized (MusicSimpleR.stateLock) {
                        try {
                            widget.updateWidgets(context, manager, appWidgetIds);
                        } catch (Exception e) {
                            Log.e("MusicSimpleRNewTest", "Error in scheduled update", e);
                        } finally {
                            MusicSimpleR.updatePending = false;
                            MusicSimpleR.pendingUpdate = null;
                        }
                    }
        }

        /**
         * Same pattern for MusicSmall. It locks updateLock and clears pendingUpdateTask rather
         * than pendingUpdate.
         */
        private void runMusicSmallUpdate() {
                    MusicSmall widget = (MusicSmall) target;
                    Context context = (Context) this.context;
                    AppWidgetManager manager = (AppWidgetManager) this.manager;
                    int[] appWidgetIds = (int[]) payload;

                    synchronized (MusicSmall.updateLock) {
                        try {
                            widget.performUpdate(context, manager, appWidgetIds);
                        } catch (Exception e) {
                            Log.e("MusicSmallNewTest", "Error in scheduled update", e);
                        } finally {
                            MusicSmall.updatePending = false;
                            MusicSmall.pendingUpdateTask = null;
                        }
                    }
        }

        /**
         * Same pattern for MusicSmallR, using its lock and pendingUpdate fields.
         */
        private void runMusicSmallRUpdate() {
                    MusicSmallR widget = (MusicSmallR) target;
                    Context context = (Context) this.context;
                    AppWidgetManager manager = (AppWidgetManager) this.manager;
                    int[] appWidgetIds = (int[]) payload;

                    synchronized (MusicSmallR.lock) {
                        try {
                            widget.performUpdate(context, manager, appWidgetIds);
                        } catch (Exception e) {
                            Log.e("MusicSmallRNewTest", "Error in scheduled update", e);
                        } finally {
                            MusicSmallR.updatePending = false;
                            MusicSmallR.pendingUpdate = null;
                        }
                    }
        }

        /**
         * Builds the silent-mode job. Action is fixed to 15 so run() takes the default branch. The
         * AudioManager, Context, NotificationManager and PendingResult go into the slots that
         * branch casts them from.
         */
        public WidgetUpdateRunnable(final SoundModeWidgetSquareR soundModeWidgetSquareR, final AudioManager audioManager, final Context context, final NotificationManager notificationManager, final BroadcastReceiver.PendingResult pendingResult) {
            this.action = 15 ;
            this.target = audioManager;
            this.context = context;
            this.manager = notificationManager;
            this.payload = pendingResult;
        }

        /**
         * Stores the four slots as given. Because the action alone decides how run() casts them,
         * the argument order must match what that branch expects.
         */
        public WidgetUpdateRunnable(Object target, Object context, Object manager, Object payload, int action) {
            this.action = action;
            this.target = target;
            this.context = context;
            this.manager = manager;
            this.payload = payload;
        }

    @Override
        public final void run() {
            // Action values are not checked. Any value outside 0 to 14 runs the silent-mode job.
            switch (action) {
                case 0: {
                    GlassAccessibilityService service = ((GlassAccessibilityService) target);
                    android.os.Handler handler = (android.os.Handler) context;
                    AccessibilityEvent event = ((AccessibilityEvent) manager);
                    TitledToggle scrollKey = ((TitledToggle) payload);

                    // The finally block recycles the event on every path, including the early
                    // return below, so the event is released whether or not it is handled.
                    try {
                        // Skip if the runnable has been superseded
                        if (handler != service.scrollHandler) {
                            return;
                        }
                        service.handleScrollEvent(event, scrollKey);
                    } finally {
                        event.recycle();
                    }
                    break;
                }
                case 1: {
                    GlassTutorialActivity activity = ((GlassTutorialActivity) target);
                    android.graphics.Bitmap proxy = (android.graphics.Bitmap) context;
                    com.google.android.material.card.MaterialCardView card = ((com.google.android.material.card.MaterialCardView) manager);
                    android.widget.ImageView imageView = ((android.widget.ImageView) payload);

                    // Fixed fallback card colour, used only when no bitmap arrived.
                    int DEFAULT_VALUE = 0x33FFFFFF;

                    // When the activity is finishing, no view is touched at all.
                    if (activity.isFinishing()) return;

                    // A null bitmap is treated as a failed capture. The card, if present, gets the
                    // plain colour, and the image view is left as it was.
                    if (proxy == null) {
                        // Fallback to solid card on error
                        if (card != null) {
                            card.setCardBackgroundColor(DEFAULT_VALUE);
                        }
                        return;
                    }

                    imageView.setImageBitmap(proxy);
                    // Starting at alpha 0 and animating to 1 over 420 ms fades the bitmap in
                    // rather than showing it at once.
                    imageView.setAlpha(0f);
                    imageView.animate()
                            .alpha(1f)
                            .setDuration(420)
                            .start();
                    break;
                }
                case 2: {
                    MusicDisk widgetA = ((MusicDisk) target);
                    Context context = (Context) this.context;
                    AppWidgetManager manager = (AppWidgetManager) this.manager;
                    int[] appWidgetIds = (int[]) payload;

                    // Actions 2 to 5 inline the same pattern as the helper methods. Each refreshes
                    // under the widget class's static lock, logs and swallows failures, and clears
                    // the pending flag and task in finally so a later refresh can be queued even
                    // after an error.
                    synchronized (MusicDisk.lock) {
                        try {
                            widgetA.performUpdate(context, manager, appWidgetIds);
                        } catch (Exception e) {
                            Log.e("MusicDiskNewTest", "Error in scheduled update", e);
                        } finally {
                            MusicDisk.updatePending = false;
                            MusicDisk.pendingUpdate = null;
                        }
                    }

                    break;
                }
                case 3: {
                    MusicDiskR widgetA = ((MusicDiskR) target);
                    Context context = (Context) this.context;
                    AppWidgetManager manager = (AppWidgetManager) this.manager;
                    int[] appWidgetIds = (int[]) payload;

                    // MusicDiskR refreshes through updateWidgets rather than performUpdate.
                    synchronized (MusicDiskR.lock) {
                        try {
                            widgetA.updateWidgets(context, manager, appWidgetIds);
                        } catch (Exception e) {
                            Log.e("MusicDiskNewTest", "Error in scheduled update", e);
                        } finally {
                            MusicDiskR.updatePending = false;
                            MusicDiskR.pendingUpdate = null;
                        }
                    }

                    break;
                }
                case 4: {
                    MusicLarge2R widgetA = ((MusicLarge2R) target);
                    Context context = (Context) this.context;
                    AppWidgetManager manager = (AppWidgetManager) this.manager;
                    int[] appWidgetIds = (int[]) payload;

                    // MusicLarge2R guards its state with stateLock rather than a field named lock.
                    synchronized (MusicLarge2R.stateLock) {
                        try {
                            widgetA.updateWidgets(context, manager, appWidgetIds);
                        } catch (Exception e) {
                            Log.e("MusicLarge2RNewasdasdTest", "Error in scheduled update", e);
                        } finally {
                            MusicLarge2R.updatePending = false;
                            MusicLarge2R.pendingUpdate = null;
                        }
                    }

                    break;
                }
                case 5: {
                    MusicLargeR widgetA = ((MusicLargeR) target);
                    Context context = (Context) this.context;
                    AppWidgetManager manager = (AppWidgetManager) this.manager;
                    int[] appWidgetIds = (int[]) payload;

                    // MusicLargeR clears pendingUpdateTask rather than pendingUpdate.
                    synchronized (MusicLargeR.lock) {
                        try {
                            widgetA.updateWidgets(context, manager, appWidgetIds);
                        } catch (Exception e) {
                            Log.e("MusicLargeRNewasdasdTest", "Error in scheduled update", e);
                        } finally {
                            MusicLargeR.updatePending = false;
                            MusicLargeR.pendingUpdateTask = null;
                        }
                    }

                    break;
                }
                // Actions 6 to 12 delegate to the private helpers above, each bound to one widget
                // class.
                case 6: {  // ovals

                    runOvalUpdate();

                    break;
                }
                case 7:  // msimple
                    runMusicSimpleUpdate();
                    break;
                case 8:  // msimple2
                    runMusicSimple2Update();
                    break;
                case 9:  // msimple2r
                    runMusicSimple2RUpdate();
                    break;
                case 10: // msimpler
                    runMusicSimpleRUpdate();
                    break;
                case 11: // msmall
                    runMusicSmallUpdate();
                    break;
                case 12: // msmallr
                    runMusicSmallRUpdate();
                    break;
                case 13: {
                    List<Scheduler> executionListeners = (List<Scheduler>) target;
                    WorkGenerationalId workGenerationalId = (WorkGenerationalId) context;
                    Configuration configuration = (Configuration) manager;
                    WorkDatabase workDatabase = (WorkDatabase) payload;

                    // Every scheduler in the list cancels the work spec named by this generational
                    // id before any rescheduling starts.
                    for (Scheduler executionListener : executionListeners) {
                        executionListener.cancel(workGenerationalId.getWorkSpecId());
                    }
                    // Runs only after the loop, so each listed scheduler has already dropped the
                    // spec when pending work is handed out again with this configuration and
                    // database.
                    WorkSchedulers.reschedulePendingWork(configuration, workDatabase, executionListeners);
                    break;
                }
                case 14: {
                    SettingsFragment permissionCheckScreen = ((SettingsFragment) target);
                    Context context = (Context) this.context;
                    View decorView = (View) manager;
                    TextView textView = (TextView) payload;

                    // Starts false, so a check that throws counts as no read permission.
                    boolean valueHas = false;
                    try {
                        // This call blocks the running thread, so the view work is not done here
                        // but posted to the fragment's mainHandler below.
                        valueHas = HealthData.hasAnyReadPermissionBlocking(context);

                    } catch (Throwable ignored) {
                    }

                    // PendingCaptureTask receives the fragment, decor view, text view and
                    // permission result. It runs on the looper that mainHandler serves.
                    permissionCheckScreen.mainHandler.post(new PendingCaptureTask(permissionCheckScreen, decorView, textView, valueHas));
                    break;
                }
                default: {
                    AudioManager audioManager = (AudioManager) target;
                    Context context = (Context) this.context;
                    NotificationManager notificationManager = (NotificationManager) manager;
                    BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) payload;

                    try {
                        // Aims to end in silent ringer mode with Do Not Disturb off, checking the
                        // actual mode after each change.
                        int currentMode = audioManager.getRingerMode();

                        // In vibrate mode the ring stream is lowered once more.
                        // FLAG_ALLOW_RINGER_MODES lets that volume step change the ringer mode,
                        // and the mode is read again to see whether it reached silent.
                        if (currentMode == AudioManager.RINGER_MODE_VIBRATE) {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_ALLOW_RINGER_MODES);
                            currentMode = audioManager.getRingerMode();
                            SoundModeWidgetSquareR.logSoundState(context, audioManager, notificationManager, "after extra lower");
                        }

                        if (currentMode == AudioManager.RINGER_MODE_SILENT) {
                            // -1 marks a zen_mode setting that is absent or could not be read. An
                            // exception while reading it also leaves -1.
                            int zenMode = -1;
                            try {
                                zenMode = Settings.Global.getInt(context.getContentResolver(), "zen_mode", -1);
                            } catch (Exception e) {
                            }
                            boolean dndActive;
                            // A readable zen_mode counts as DND on whenever it is non-zero.
                            if (zenMode >= 0) {
                                dndActive = zenMode != 0;
                            } else {
                                // Without the setting, the interruption filter decides. Only ALL
                                // or UNKNOWN count as DND off, so PRIORITY, ALARMS or NONE count
                                // as on.
                                int filter = notificationManager.getCurrentInterruptionFilter();
                                dndActive = filter != NotificationManager.INTERRUPTION_FILTER_ALL
                                        && filter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
                            }
                            // Silent was reached, but DND is turned off so that the end state is
                            // plain silent mode.
                            if (dndActive) {
                                Log.d("SoundModeWidgetSquareR", "Silent reached but DND is on → turning DND off");
                                SoundModeWidgetSquareR.turnDndOff(context, notificationManager);
                            }
                        } else {
                            // When lowering the stream did not reach silent (for example the mode
                            // stayed normal), silent is forced directly and DND is turned off
                            // without checking it first.
                            Log.d("SoundModeWidgetSquareR", "Stream mute didn't reach silent (mode=" + currentMode + ") → falling back to setRingerMode(SILENT)");
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            SoundModeWidgetSquareR.turnDndOff(context, notificationManager);
                        }
                    } catch (Exception e) {
                        // Failures are logged and not rethrown, so the logging, saving and widget
                        // refresh below still run.
                        Log.e("SoundModeWidgetSquareR", "Silent verification failed: " + e.getMessage(), e);
                    }

                    SoundModeWidgetSquareR.logSoundState(context, audioManager, notificationManager, "final");
                    // Stores mode value 0 as the last mode, then refreshes all sound-mode widgets
                    // so they show the new state.
                    SoundModeWidgetSquareR.saveLastMode(0, context);
                    SoundModeWidgetSquareR.updateAllWidgets(context);

                    // finish() ends the asynchronous broadcast held by PendingResult. It comes
                    // last so the broadcast stays open until the state is saved and the widgets
                    // are refreshed.
                    pendingResult.finish();
                    break;
                }

            }
        }
    }
