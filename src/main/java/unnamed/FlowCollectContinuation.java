/*
 * Holds the suspended state of a collect call on the owner flow. Resuming stores the result, flags
 * the label and re-enters owner.collect with this continuation, which lets collect continue from
 * its saved state.
 */
package unnamed;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowCollectContinuation extends ContinuationImpl {
   public Flow flow;
   public FlowCollector collector;
   public Object result;
   public int label;
   public final Flow owner;

   public FlowCollectContinuation(Flow owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks the label so collect can tell a resumption from a fresh call.
      this.label |= Integer.MIN_VALUE;
      return this.owner.collect(null, this);
   }
}
