/*
 * Kotlin continuation tied to SuspendingSteps.execute, whose public fields hold flow-related
 * objects, an iterator, two flags, the last resumed result and an int label.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class ContinuationState extends ContinuationImpl {
        public FlowCollector2 source;
        public EmitTarget target;
        public FlowHandle flow;
        public CollectorState collector;
        public Iterator iterator;
        public boolean flagP;
        public boolean flagQ;
        public Object result;
        public int labelState;

        public ContinuationState(Continuation continuation) {
            super(continuation);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            this.result = result;
            // ORing in 0x80000000 sets only the top bit and leaves the lower bits of labelState as
            // they were.
            this.labelState |= 0x80000000;
            // Every other argument is null or false, so anything execute needs beyond them must
            // come from this object.
            return SuspendingSteps.execute(null, null, null, null, false, false, this);
        }
}
