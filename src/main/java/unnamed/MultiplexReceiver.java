/*
 * A single BroadcastReceiver class serves several unrelated owners: the type fixed at construction
 * selects the branch of onReceive that handles every broadcast, and target must be the class that
 * branch casts it to. The branches cover refreshing, forwarding intents to a WorkManager
 * constraint tracker, switching a screen sensor, closing a dock on screen off, and adjusting a
 * wallpaper engine on power-save and screen changes. Others pick an image for photo activities
 * when the user unlocks, start or stop health ticks, and, for any other type, log in-app update
 * broadcasts and notify update listeners.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;
import com.renroza.liquidglass.widgets.services.ScreenMonitorService;

import java.util.Objects;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;

import java.util.HashSet;
import java.util.Iterator;

public final class MultiplexReceiver extends BroadcastReceiver {
    /**
     * A type that does not match target's class surfaces as ClassCastException on the first
     * broadcast, not at construction.
     */
    public final int type; public Object target;

    public MultiplexReceiver(int type, Object target){
        super();
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch(this.type){
            case 0: ((Refresher)this.target).refresh(); return;
            case 1: Objects.requireNonNull(context); Objects.requireNonNull(intent); ((BroadcastReceiverConstraintTracker)target).onBroadcastReceive(intent); return;
            // Any action other than ACTION_SCREEN_ON, including screen off or a null action, turns
            // the sensor off.
            case 2: ((ScreenSensorController)this.target).setSensorActive(Intent.ACTION_SCREEN_ON.equals(intent.getAction())); return;
            // The identity check makes a receiver whose overlay is no longer
            // DockControls.activeEditor do nothing.
            case 3: if (DockControls.activeEditor != (DockLiveOverlay) this.target) return; if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) { DockControls.closeDock("screen_off", false); } return;
            // Power-save changes zero the velocity and frame timestamp before refreshing the frame
            // rate and requesting a frame; screen on schedules a keyguard check; every other
            // action checks the keyguard at once, with screen off first zeroing both budgets.
            case 4: { GlassWallpaperEngine engine = (GlassWallpaperEngine)this.target; if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction())) { engine.offsetVelocity = 0.0F; engine.hasOffsetVelocity = false; engine.lastFrameNanos = 0L; engine.refreshFrameRate(); engine.requestFrame(); } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                engine.scheduleKeyguardCheck(); } else { if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) { engine.keyguardCheckBudget = 0; engine.keyguardRetryBudget = 0; } engine.checkKeyguard(); } return; }
            // With two or more images, index is 1 % size, which is 1 for any size of at least 2,
            // so the second path is decoded on the background executor; with zero or one image
            // nothing happens.
            case 5: { PhotoActivityCircle activity = (PhotoActivityCircle)this.target; if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) { if (activity.imagePaths.size() > 1) { int index = 1 % activity.imagePaths.size(); final String selectedPath = activity.imagePaths.get(index); activity.backgroundExecutor.execute(new PhotoDecodeTask(activity, selectedPath, 2)); } } return; }
            // Same selection as the circle activity, with a different decode task and last
            // argument.
            case 6: { PhotoActivityCircleDuplicate activityDup = (PhotoActivityCircleDuplicate)this.target; if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) { if (activityDup.imagePaths.size() > 1) { int index = 1 % activityDup.imagePaths.size(); final String selectedPath = activityDup.imagePaths.get(index); activityDup.backgroundExecutor.execute(new BitmapDecodeTask(activityDup, selectedPath, 1)); } } return; }
            case 7: { PhotoActivityCircleRounded activityRounded = (PhotoActivityCircleRounded)this.target; if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) { if (activityRounded.imagePaths.size() > 1) { int index = 1 % activityRounded.imagePaths.size(); final String selectedPath = activityRounded.imagePaths.get(index); activityRounded.executor.execute(new DecodeBitmapTask(activityRounded, selectedPath, 2)); } } return; }
            // Screen off removes the pending health tick runnable; any other non-null action
            // schedules the next tick.
            case 8: { if (intent == null || intent.getAction() == null) { return; } ScreenMonitorService monitor = (ScreenMonitorService)this.target; if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) { boolean enabled = ScreenMonitorService.isRunning; Log.i("ScreenMonitorService", "HEALTH ticks: stop (screen off)"); monitor.handler.removeCallbacks(monitor.healthTickRunnable); } else { boolean enabled = ScreenMonitorService.isRunning; monitor.scheduleHealthTick(); } return; }
            default: {
                ListenerHub registry = (ListenerHub)this.target;
                // A broadcast whose package.name extra differs from this app's package is only
                // logged and goes no further.
                if (!context.getPackageName().equals(intent.getStringExtra("package.name"))) {
                    registry.logger.log("ListenerRegistryBroadcastReceiver received broadcast for third party app: %s", intent.getStringExtra("package.name"));
                } else { registry.logger.log("List of extras in received intent:");
                Iterator<String> keys = intent.getExtras().keySet().iterator();

                while(keys.hasNext()) {
                String key = keys.next();
                registry.logger.log("Key: %s; value: %s", key, intent.getExtras().get(key));
            }

                registry.logger.log("List of extras in received intent needed by fromUpdateIntent:");
                registry.logger.log("Key: %s; value: %s", "install.status", intent.getIntExtra("install.status", 0));
                registry.logger.log("Key: %s; value: %s", "error.code", intent.getIntExtra("error.code", 0));

                // Missing extras fall back to 0, so an intent without install.status yields an
                // install status of 0.
                InstallState installState = InstallState.zza(intent.getIntExtra("install.status", 0), intent.getLongExtra("bytes.downloaded", 0L), intent.getLongExtra("total.bytes.to.download", 0L), intent.getIntExtra("error.code", 0), intent.getStringExtra("package.name"));
                registry.logger.log("ListenerRegistryBroadcastReceiver.onReceive: %s", installState);
                synchronized(registry) {
                    // The loop walks a HashSet copy taken while holding the registry lock, so
                    // changes to registry.listeners during the callbacks cannot disturb the
                    // iteration.
                    Iterator<UpdateListener> iterator = new HashSet(registry.listeners).iterator();
                    while (iterator.hasNext()) {
                        UpdateListener holder = iterator.next();
                        MainActivity activity = holder.activity;
                        int code = MainActivity.DEFAULT_VALUE;
                        // Status 11 matches the downloaded message and shows an indefinite
                        // snackbar (-2 is Snackbar.LENGTH_INDEFINITE) offering a restart; status 4
                        // unregisters the activity's update listener.
                        if (installState.installStatus() == 11) {
                            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "Update downloaded. Restart to install.", -2);
                            snackbar.setAction("RESTART", new MainActivityClickListener(activity, 4));
                            snackbar.show();
                        } else if (installState.installStatus() == 4) {
                            activity.appUpdateManager.unregisterListener(activity.updateListener);
                        }
                    }
                }
                }
                return;
            }
        }
    }
}
