/*
 * An immutable pair of a boolean and an optional throwable. Shared true and false instances are
 * built once, when the class loads.
 */
package unnamed;

public final class SignalResult {
    public static SignalResult falseSignal;
    public static SignalResult trueSignal;

    public final boolean value;
    public final Throwable throwable;

    static {
        // The flag is read only during class initialization. When it is set, both shared fields
        // stay null, and changing the flag later does not create them.
        if (AbstractFutureBase.skipSharedSignals) {
            trueSignal = null;
            falseSignal = null;
        } else {
            falseSignal = new SignalResult(null, false);
            trueSignal = new SignalResult(null, true);
        }
    }

    public SignalResult(Throwable throwable, boolean value) {
        this.value = value;
        this.throwable = throwable;
    }
}
