package unnamed;

import com.onesignal.debug.LogLevel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that OneSignalLogger launches on its scope to hand one log line to the
 * LogHandler; it runs to the end without suspending.
 */
public final class LogHandlerTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LogHandler handler;
    public final LogLevel level;
    public final String message;
    public final Throwable throwable;

    public LogHandlerTask(LogHandler handler, LogLevel level, String message, Throwable throwable, Continuation continuation) {
        super(2, continuation);
        this.handler = handler;
        this.level = level;
        this.message = message;
        this.throwable = throwable;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new LogHandlerTask(this.handler, this.level, this.message, this.throwable, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LogHandlerTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        this.handler.log(this.level, this.message, this.throwable);
        return Unit.INSTANCE;
    }
}
