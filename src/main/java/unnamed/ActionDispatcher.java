/*
 * Several unrelated callbacks share one class. The constructor fixes two fields. kind picks the
 * branch in the two callbacks that switch on it, and target is cast by each callback to the type
 * it needs before acting. The work covers starting a widget list screen, storing a tap preference,
 * re-enqueueing scheduled transport contexts, answering location-permission results, finishing or
 * cancelling futures and handing out an OkHttp event listener. Calls share nothing beyond the two
 * final fields, so they may come in any order.
 */
package unnamed;

import okhttp3.Call;
import okhttp3.EventListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.activities.WidgetListActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity3R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;
import com.renroza.liquidglass.widgets.helper.WidgetCategory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.ScheduledFuture;

public final class ActionDispatcher implements CheckedChangeListener, Watcher, OnCompleteListener, ActivityResultCallback, EventListener.Factory {
    /**
     * Read only by onActivityResult (5, 6, 7 or anything else) and onComplete (2 or anything
     * else). The other callbacks ignore it.
     */
    public final int kind;
    /**
     * Its runtime type must match the cast in whichever callback fires, or that callback throws
     * ClassCastException.
     */
    public final Object target;

    public ActionDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void openCategory(Object item) {
        WidgetPickerFragment wpf = (WidgetPickerFragment) target;
        // Items that are not a WidgetCategory are ignored. For a category, its name travels to the
        // list screen as the "category" extra.
        if (!(item instanceof WidgetCategory)) return;
        WidgetCategory cat = (WidgetCategory) item;
        Intent intent = new Intent(wpf.getContext(), WidgetListActivity.class);
        intent.putExtra("category", cat.getName());
        wpf.startActivity(intent);
    }

    @Override
    public void onCheckedChanged(boolean isOpenGlassApp) {
        WidgetConfigureActivity a = (WidgetConfigureActivity) target;
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background, so the switch listener never blocks on I/O.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
        prefs.edit()
                .putBoolean("pref_direct_single_tap_action", isOpenGlassApp)
                .apply();
    }

    @Override
    public Object execute() {
        ChannelHolder holder = (ChannelHolder) target;
        // Each transport context from the scheduler query is enqueued on the dispatcher with 1 and
        // false. null is returned because the call has no result of its own.
        for (TransportContext transportContext : (Iterable<TransportContext>) ((Scheduler2) holder.scheduler).query(new Failures(26))) {
            ((Dispatcher2) holder.dispatcher).enqueue(transportContext, 1, false);
        }
        return null;
    }

    @Override
    public void onActivityResult(Object o) {
        // Each branch unboxes o as the Boolean permission result, so a null o throws. On true it
        // calls onLocationPermissionGranted on the matching clock screen, and on false it shows a
        // short denial toast. Kinds 5, 6 and 7 pick three screens and every other kind picks
        // WorldClockConfigActivity4R.
        switch (kind) {
            case 5:
                WorldClockConfigActivity2R activity2 = (WorldClockConfigActivity2R) target;
                boolean granted2 = (Boolean) o;
                if (granted2) {
                    activity2.onLocationPermissionGranted();
                } else {
                    Toast.makeText(activity2, "Location permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                WorldClockConfigActivity3R activity3 = (WorldClockConfigActivity3R) target;
                boolean granted3 = (Boolean) o;
                if (granted3) {
                    activity3.onLocationPermissionGranted();
                } else {
                    Toast.makeText(activity3, "Location permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case 7:
                WorldClockConfigActivity4 activity4 = (WorldClockConfigActivity4) target;
                boolean granted4 = (Boolean) o;
                if (granted4) {
                    activity4.onLocationPermissionGranted();
                } else {
                    Toast.makeText(activity4, "Location permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                WorldClockConfigActivity4R activity5 = (WorldClockConfigActivity4R) target;
                boolean granted5 = (Boolean) o;
                if (granted5) {
                    activity5.onLocationPermissionGranted();
                } else {
                    Toast.makeText(activity5, "Location permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onComplete(Task locationTask) {
        // The task argument is never read. Kind 2 completes the target's completion with null. Any
        // other kind cancels the target future with cancel(false), so a run already in progress is
        // not interrupted.
        switch (kind) {
            case 2:
                PendingIntentTask task = (PendingIntentTask) target;
                task.completion.complete(null);
                break;
            default:
                ((ScheduledFuture<?>) target).cancel(false);
                break;
        }
    }

    // OkHttp's EventListener.asFactory(): every call gets the one listener held in target (the
    // body of the factory lambda, which R8 named _UtilJvmKt.b).
    @Override
    public EventListener create(Call call) {
        return (EventListener) target;
    }
}
