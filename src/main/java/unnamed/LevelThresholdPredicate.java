/*
 * Decides whether a given LogLevel passes a fixed threshold, as a one-argument Kotlin function.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import com.onesignal.debug.LogLevel;

public final class LevelThresholdPredicate extends LambdaBase implements Function1 {
    public final LogLevel threshold;

    public LevelThresholdPredicate(LogLevel level) {
        super(1);
        this.threshold = level;
    }

    @Override
    public final Object invoke(Object p) {
        LogLevel level = (LogLevel)p;
        level.getClass();
        LogLevel none = LogLevel.NONE;
        LogLevel logLevel = this.threshold;
        // True unless the threshold is NONE, and then only for levels at or before the threshold
        // in enum order; the getClass() call above makes a null level throw.
        return logLevel != none && level.compareTo(logLevel) <= 0;
    }
}
