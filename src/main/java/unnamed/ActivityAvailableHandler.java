package unnamed;

import android.app.Activity;

import com.onesignal.core.internal.application.ActivityLifecycleHandlerBase;

/**
 * OneSignal's ActivityLifecycleHandlerBase as the app's build of the SDK names it (obfuscated to
 * n4; its onActivityAvailable is a): a handler told when an activity becomes available, here
 * handed to the served base class.
 */
public abstract class ActivityAvailableHandler extends ActivityLifecycleHandlerBase {
    public abstract void a(Activity activity);

    @Override
    public final void onActivityAvailable(Activity activity) {
        a(activity);
    }
}
