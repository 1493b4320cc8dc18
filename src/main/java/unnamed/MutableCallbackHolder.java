/*
 * Plain mutable implementation of CallbackConfig. Each setter stores its argument in a public
 * field, and isEnabled reads back the enabled flag. Nothing is validated, and the listener is
 * never notified of changes.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class MutableCallbackHolder implements CallbackConfig {
    public TargetRef valueB;

    public TargetRef valueC;

    public TargetRef valueD;

    public TargetRef valueE;

    public TargetRef valueF;

    public TargetRef valueG;

    public TargetRef valueH;

    public TargetRef valueI;

    /**
     * Filled by setCallbackJ. The eight TargetRef fields above have no setters here and are
     * written directly.
     */
    public Function1 callbackJ;

    public Function1 callbackK;

    public boolean enabled;

    public ChangeListener listener;

    @Override
    public void setCallbackK(CallbackFunction callback) {
        this.callbackK = callback;
    }

    @Override
    public void setCallbackJ(CallbackFunction callback) {
        this.callbackJ = callback;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    @Override
    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }
}
