package unnamed;

import android.content.Context;
import android.util.Log;

import com.onesignal.notifications.INotificationsManager;

import java.util.concurrent.CompletableFuture;

/**
 * Plain stand-in for the push SDK's core object. OneSignal 5.1.20, the library on the class path,
 * keeps no init state that start-up could check and claim, so this object holds it: the lock,
 * the state, the failure prepared for a failed start and the completion that waiters block on.
 * Start-up contacts no push server; the services it offers work on this device only (see
 * {@link PushNotificationsStandIn}).
 */
public final class SdkCore implements SdkInstance, ClassFactory {
    public final Object initLock = new Object();
    public volatile SdkInitState initState = SdkInitState.NOT_STARTED;
    public IllegalStateException initFailure;
    public CompletableFuture<Void> initCompletion;
    public volatile Context appContext;
    public volatile String appId;
    public volatile PushNotificationsStandIn notifications;

    /**
     * The part of initWithContext that runs on the caller's thread: the application context is
     * kept and the device-side services are created.
     */
    public void startInit(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext != null ? applicationContext : context;
        this.notifications = new PushNotificationsStandIn(this.appContext);
    }

    /**
     * The part of initWithContext that runs in the background; it ends in SUCCESS.
     */
    public void finishInit(Context context, String appId) {
        if (this.notifications == null) {
            startInit(context);
        }
        this.appId = appId;
        Log.d("OneSignal", "initWithContext finished (appId: " + appId + "); no push server is used");
        setInitState(SdkInitState.SUCCESS);
    }

    /**
     * Sets the state under the init lock. A final state (SUCCESS or FAILED) completes the
     * completion, which releases anyone waiting for start-up.
     */
    public void setInitState(SdkInitState state) {
        CompletableFuture<Void> completion;
        synchronized (this.initLock) {
            this.initState = state;
            completion = this.initCompletion;
        }
        if (completion != null && (state == SdkInitState.SUCCESS || state == SdkInitState.FAILED)) {
            completion.complete(null);
        }
    }

    @Override
    public boolean isInitialized() {
        return this.initState == SdkInitState.SUCCESS;
    }

    /**
     * Returns the service of the given type. Only the notifications manager is offered; asking
     * before start-up or for anything else is an error.
     */
    @Override
    public Object create(Class vClass) {
        PushNotificationsStandIn manager = this.notifications;
        if (manager != null && vClass.isAssignableFrom(INotificationsManager.class)) {
            return manager;
        }
        throw new IllegalStateException("Service not found: " + vClass.getName());
    }
}
