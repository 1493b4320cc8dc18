package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.onesignal.core.internal.application.IApplicationService;
import com.onesignal.debug.LogLevel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * The on-screen log of OneSignalLogger: shows one log line in a dialog over the app's current
 * activity, titled with its level. With no application service (OneSignalLogger.logSink) or no
 * activity in front, nothing shows. Runs on the main thread (MainThreadTask).
 */
public final class LogMessageDisplayTask extends SuspendLambda implements Function1<Object, Object> {
    public final LogLevel level;
    public final String message;

    public LogMessageDisplayTask(LogLevel level, String message, Continuation continuation) {
        super(1, continuation);
        this.level = level;
        this.message = message;
    }

    @Override
    public final Continuation create(Continuation completion) {
        return new LogMessageDisplayTask(this.level, this.message, completion);
    }

    @Override
    public final Object invoke(Object completion) {
        return ((LogMessageDisplayTask) create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        IApplicationService applicationService = OneSignalLogger.logSink;
        Activity activity = applicationService != null ? applicationService.getCurrent() : null;
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(this.level.toString())
                    .setMessage(this.message)
                    .show();
        }
        return Unit.INSTANCE;
    }
}
