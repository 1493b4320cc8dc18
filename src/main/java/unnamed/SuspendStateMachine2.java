/*
 * Kotlin continuation for AdPlacement.await. When the suspended call resumes, it stores the
 * result, sets the top bit of label, and calls await again with itself so the call continues from
 * its saved state.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendStateMachine2 extends ContinuationImpl {
   public Object result;
   public final AdPlacement owner;
   public int label;
   public AdPlacement flow;

   public SuspendStateMachine2(AdPlacement owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.await(this);
   }
}
