/*
 * Adapts an activity to a one-argument function: each call casts its argument to a lifecycle
 * handler and tells it that the captured activity stopped, then returns Unit.
 */
package unnamed;

import com.onesignal.core.internal.application.IActivityLifecycleHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.app.Activity;

public final class ActivityStopper extends LambdaBase implements Function1 {
    public final Activity activity;

    public ActivityStopper(Activity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        IActivityLifecycleHandler lifecycleCallbacks = (IActivityLifecycleHandler) obj;
        // Null check: a null handler throws here before any callback runs.
        lifecycleCallbacks.getClass();
        lifecycleCallbacks.onActivityStopped(activity);
        return Unit.INSTANCE;
    }
}
