package unnamed;

import android.content.Context;

import kotlin.coroutines.Continuation;

/**
 * The background part of the push SDK's initWithContext: it finishes start-up of the given core
 * with the app id, which ends in SUCCESS. A failure ends in FAILED, so waiters are released
 * either way.
 */
public final class InitWithContextTask implements Runnable {
    public final SdkCore sdk;
    public final Context context;
    public final String appId;
    public final Continuation<?> continuation;

    public InitWithContextTask(SdkCore sdk, Context context, String appId, Continuation<?> continuation) {
        this.sdk = sdk;
        this.context = context;
        this.appId = appId;
        this.continuation = continuation;
    }

    @Override
    public void run() {
        try {
            sdk.finishInit(context, appId);
        } catch (RuntimeException e) {
            IllegalStateException failure = sdk.initFailure;
            if (failure != null) {
                failure.addSuppressed(e);
            }
            sdk.setInitState(SdkInitState.FAILED);
            throw e;
        }
    }
}
