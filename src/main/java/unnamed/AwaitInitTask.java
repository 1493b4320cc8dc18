package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import kotlin.coroutines.Continuation;

/**
 * Waits until the push SDK's start-up has reached a final state (SUCCESS or FAILED). It returns at
 * once when start-up never began, since then nothing would ever finish it.
 */
public final class AwaitInitTask implements Runnable {
    public final SdkCore sdk;
    public final Object scope;
    public final Continuation<?> continuation;

    public AwaitInitTask(SdkCore sdk, Object scope, Continuation<?> continuation) {
        this.sdk = sdk;
        this.scope = scope;
        this.continuation = continuation;
    }

    @Override
    public void run() {
        CompletableFuture<Void> completion;
        synchronized (sdk.initLock) {
            if (sdk.initState == SdkInitState.SUCCESS || sdk.initState == SdkInitState.FAILED) {
                return;
            }
            completion = sdk.initCompletion;
        }
        if (completion == null) {
            return;
        }
        try {
            completion.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException ignored) {
            // The state tells the outcome; the completion only signals that it is final.
        }
    }
}
