/*
 * Coroutine continuation for SuspendOps.run that keeps the spilled PendingState and ResultHolder
 * in L$0 and L$1.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation3 extends ContinuationImpl {
   public PendingState L$0;
   public ResultHolder L$1;
   public Object result;
   public int label;

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      // On resumption it records the result, sets the sign bit of label as Kotlin's resume marker,
      // and re-enters run with itself.
      this.label |= Integer.MIN_VALUE;
      return SuspendOps.run(null, null, this);
   }

   public ResumeContinuation3(Continuation $completion) {
      super($completion);
   }
}
