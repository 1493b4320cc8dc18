/*
 * Continuation for a suspending DBUtil.performSuspending call: invokeSuspend stores the resumed
 * result, marks label and calls performSuspending again with this continuation.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class SuspendCallbackImpl extends ContinuationImpl {
    public RoomDatabase flow;
    public Function1 transform;
    public boolean firstOption;
    public boolean secondOption;
    public Object result;
    public int label;

    public SuspendCallbackImpl(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Setting the sign bit of label marks this continuation as resumed for the suspend
        // function it re-enters.
        label |= Integer.MIN_VALUE;
        int i = label & 0;
        return DBUtil.performSuspending(null, false, false, null, this);
    }
}
