/*
 * Continuation object for the suspending SuspendProcessor.process, keeping a ResultDelegate and
 * the label of the last suspension point across suspensions.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation2 extends ContinuationImpl {
  public final SuspendProcessor owner;
  public ResultDelegate delegate;
  public Object result;
  public int label;

  public ResultContinuation2(SuspendProcessor owner, Continuation completion) {
    super(completion);
    this.owner = owner;
  }

  @Override 
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // The sign bit on label marks a resumption before process is re-entered with this object as
    // its continuation.
    label |= Integer.MIN_VALUE;
    SuspendProcessor local = this.owner;
    int mask = 0 ^ 4;
    return local.process(null, this);
  }
}
