/*
 * Owns the single lazily created SDK core and starts its context initialization. getSdk and
 * initialize read the same synchronized lazy value, so whichever runs first builds it through
 * SdkFactory. initialize logs the call, prepares threading, and runs the init task on the
 * background context, suspending through the given continuation.
 */
package unnamed;

import android.content.Context;

import com.onesignal.debug.LogLevel;
import com.onesignal.debug.internal.logging.Logging;

import kotlin.coroutines.Continuation;

public final class SdkInitializer {
    public static final SdkInitializer INSTANCE = new SdkInitializer();
    public static final LazyValue sdkLazy = new SynchronizedLazyHolder(SdkFactory.INSTANCE);

    private SdkInitializer() {
    }

    public static ClassFactory getSdk() {
        SdkInstance value = (SdkInstance) sdkLazy.getValue();
        // getClass() acts as a null check on the lazy value before it is cast.
        value.getClass();
        return (ClassFactory) value;
    }

    public static final Object initialize(Context context, Continuation<?> continuation) {
        INSTANCE.getClass();
        SdkCore sdk = (SdkCore) (SdkInstance) sdkLazy.getValue();
        sdk.getClass();
        LogLevel level = LogLevel.DEBUG;
        Logging.log(level, "initWithContext(context: " + context + ")");
        Logging.log(level, "initWithContext(context: " + context + ", appId: null)", null);
        ThreadingHelper.INSTANCE.getClass();
        ThreadingHelper.prepare();
        return ContextRunner.runInContext((TaskContext) ThreadingHelper.dispatchers.backgroundContext.getValue(), new InitWithContextTask(sdk, context, null, null), continuation);
    }
}
