/*
 * Static logger that prefixes each message with the current thread's name. It can send the message
 * to logcat under the tag "OneSignal", to a display task queued on the main thread, and to an
 * optional LogHandler run in an IO coroutine scope. Each route has its own gate: logcatLevel,
 * remoteLevel, and the pair of eventHandler and shouldLog. The two level fields and the handler
 * are mutable statics, so changes take effect on the next call.
 */
package unnamed;

import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.EmptyCoroutineContext;
import com.onesignal.debug.LogLevel;
import com.onesignal.core.internal.application.IApplicationService;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class OneSignalLogger {
    
    private OneSignalLogger() {}

    public static IApplicationService logSink;
    public static volatile LogHandler eventHandler;
    public static final OneSignalLogger instance = new OneSignalLogger();
    public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();
    /**
     * Filter checked before the LogHandler step; the default answers false for every level, so the
     * handler runs only after this is replaced.
     */
    public static volatile Function1 shouldLog = DefaultLogPredicate.instance;
    /**
     * The SupervisorJob keeps one failing handler coroutine from cancelling the scope for later
     * ones.
     */
    public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    /**
     * By default, logcat takes levels up to WARN and the display path takes levels up to NONE.
     */
    public static LogLevel logcatLevel = LogLevel.WARN;
    public static LogLevel remoteLevel = LogLevel.NONE;

    public static final void log(LogLevel level, String message) {
        level.getClass();
        logWithThrowable(level, message, null);
    }

    public static void warn(String message) {
        message.getClass();
        logWithThrowable(LogLevel.WARN, message, null);
    }

    public static final void logWithThrowable(LogLevel level, String message, Throwable throwable) {
        level.getClass();
        message.getClass();
        // For example, "boot" logged on the thread named main becomes "[main] boot".
        String fullMessage = "[" + Thread.currentThread().getName() + "] " + message;
        instance.getClass();
        // compareTo below 1 means the level's ordinal is at most logcatLevel's, so which levels
        // pass depends on the order the enum declares them in.
        if (level.compareTo(logcatLevel) < 1) {
            switch (level) {
                case VERBOSE:
                    Log.v("OneSignal", fullMessage, throwable);
                    break;
                case DEBUG:
                    Log.d("OneSignal", fullMessage, throwable);
                    break;
                case INFO:
                    Log.i("OneSignal", fullMessage, throwable);
                    break;
                case WARN:
                    Log.w("OneSignal", fullMessage, throwable);
                    break;
                case ERROR:
                // FATAL has no logcat call of its own and shares Log.e with ERROR.
                case FATAL:
                    Log.e("OneSignal", fullMessage, throwable);
                    break;
                // Any other level, such as NONE, writes nothing to logcat.
                default:
                    break;
            }
        }

        if (level.compareTo(remoteLevel) < 1) {
            try {

                String messageWithNewline = fullMessage.concat("\n");
                // trimIndent removes common indentation and drops the blank last line that the
                // appended newline creates.
                String formattedMessage = StringsKt.trimIndent(messageWithNewline);

                if (throwable != null) {
                    // The throwable's message is appended with no separator, followed by the full
                    // stack trace.
                    formattedMessage = formattedMessage + throwable.getMessage();
                    StringWriter sw = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(sw));
                    formattedMessage = formattedMessage + sw;
                }

                LogMessageDisplayTask message2 = new LogMessageDisplayTask(level, formattedMessage, null);
                ThreadUtils queue = ThreadUtils.INSTANCE;
                // The display task is queued to run on the main thread rather than run here.
                queue.runOnMain(new MainThreadTask(message2, null));
            } catch (Throwable t) {
                // Any failure while building or queueing this step is logged to logcat and
                // swallowed, so it does not stop the steps below.
                Log.e("OneSignal", "Error showing logging message.", t);
            }
        }

        instance.getClass();
        CopyOnWriteArraySet listeners = OneSignalLogger.listeners;
        if (!listeners.isEmpty()) {
            String listenerMessage = throwable != null
                    ? fullMessage + "\n" + Log.getStackTraceString(throwable)
                    : fullMessage;
            Iterator iterator = listeners.iterator();
            if (iterator.hasNext()) {
                Object event = iterator.next();
                if (event == null) {
                    new LogEvent(level, listenerMessage);
                    throw null;
                } else {
                    ThrowingHelpers.throwClassCast();
                    return;
                }
            }
        }

        // eventHandler is volatile and is read once into a local, so a concurrent reset cannot
        // turn it null between the check and the launch.
        LogHandler handler = OneSignalLogger.eventHandler;
        // NONE never reaches the handler, whatever shouldLog returns.
        if (handler != null &&
                level != LogLevel.NONE &&
                ((Boolean) shouldLog.invoke(level)).booleanValue()) {
            // The handler runs asynchronously on the IO dispatcher, and this method returns
            // without waiting for it.
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LogHandlerTask(handler, level, fullMessage, throwable, null));
        }
    }
}
