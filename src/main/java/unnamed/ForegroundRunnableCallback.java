/*
 * One-shot callback that runs a task once an activity is available, then stops listening. It runs
 * the task at once if the activity is fully ready, or defers it through the activity's decor view.
 */
package unnamed;

import android.app.Activity;

import com.onesignal.common.AndroidUtils;

public final class ForegroundRunnableCallback extends ActivityAvailableHandler {
    public final Runnable $onForeground;

    public final com.onesignal.core.internal.application.impl.a foregroundManager;

    public final com.onesignal.core.internal.application.impl.a lifecycleManager;

    public ForegroundRunnableCallback(com.onesignal.core.internal.application.impl.a lifecycleManager, Runnable runnable, com.onesignal.core.internal.application.impl.a foregroundManager) {
        this.lifecycleManager = lifecycleManager;
        this.$onForeground = runnable;
        this.foregroundManager = foregroundManager;
    }

    @Override // unnamed.n4
    public void a(Activity activity) {
        // Unsubscribing before running means later activity events do not reach this callback
        // again.
        this.lifecycleManager.k.unsubscribe(this);
        Runnable onForeground = this.$onForeground;
        if (AndroidUtils.INSTANCE.isActivityFullyReady(activity)) {
            onForeground.run();
            return;
        }
        com.onesignal.core.internal.application.impl.a foregroundManager = this.foregroundManager;
        // When the activity is not fully ready, the task is wrapped in ActionRunnable and posted
        // to the window's decor view instead of running now.
        activity.getWindow().getDecorView().post(new ActionRunnable(1, foregroundManager, onForeground, foregroundManager));
    }
}
