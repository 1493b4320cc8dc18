/*
 * A two-argument suspend block created with a Context and an int mode. Its create makes a fresh
 * instance bound to the new continuation, mapping mode 0 to 0 and any other mode to 1. invoke
 * casts the receiver to DataSourceProvider, builds such an instance and runs its body at once with
 * Unit. The body rethrows a failed result, reads MainThread.sharedState and returns Unit without
 * suspending, and it does the same in both modes.
 */
package unnamed;

import android.content.Context;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.MutableState;

public final class ContextTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;
    public final Context context;

    public ContextTaskCoroutine(Context context, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (mode){
            case 0:return new ContextTaskCoroutine(context, continuation, 0);
            default:return new ContextTaskCoroutine(context, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (mode){
            case 0:{
                return ((ContextTaskCoroutine) create((DataSourceProvider) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            }
            default:{
                return ((ContextTaskCoroutine) create((DataSourceProvider) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (mode){
            case 0:{
                ResultKt.throwOnFailure(obj);
                MutableState state = MainThread.sharedState;
                return Unit.INSTANCE;
            }
            default:{
                ResultKt.throwOnFailure(obj);
                MutableState state = MainThread.sharedState;
                return Unit.INSTANCE;
            }
        }
    }
}
