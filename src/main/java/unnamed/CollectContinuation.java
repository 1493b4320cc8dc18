/*
 * Coroutine continuation for CollectingFlow.collect. It keeps the spilled locals in L$0 and I$0,
 * and on resumption stores the result and calls collect again with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectContinuation extends ContinuationImpl {
   public CollectingFlow L$0;
   public int I$0;
   public Object result;
   public int label;
   public final CollectingFlow receiver;

   public CollectContinuation(CollectingFlow $receiver, Continuation $completion) {
      super($completion);
      this.receiver = $receiver;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      // Setting the sign bit follows Kotlin's convention for marking a continuation that is being
      // resumed.
      this.label |= Integer.MIN_VALUE;
      int defaultValue = CollectingFlow.DEFAULT_VALUE;
      return this.receiver.collect(null, 0, this);
   }
}
