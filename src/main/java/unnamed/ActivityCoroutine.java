/*
 * Continuation state for a suspended AdPlacement.show call, keeping its fields alive across
 * suspension.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import android.app.Activity;

public final class ActivityCoroutine extends ContinuationImpl {
    public Object result;
    public int label;
    public final AdPlacement host;
    public String key;
    public Activity activity;
    public AdPlacement savedPlacement;

    public ActivityCoroutine(AdPlacement host, Continuation continuation) {
        super(continuation);
        this.host = host;

    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label flags this object as a resumed continuation before show is
        // entered again with it.
        this.label |= Integer.MIN_VALUE;
        return this.host.show(null, null, false, this);
    }
}
