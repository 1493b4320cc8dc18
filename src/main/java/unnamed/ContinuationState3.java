/*
 * Continuation object for the suspending SuspendOwner.execute. The public fields keep that
 * function's values across suspension points, and label records where it stopped.
 */
package unnamed;

import com.onesignal.inAppMessages.internal.InAppMessagesManager;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import android.app.Activity;

public final class ContinuationState3 extends ContinuationImpl {
  public SuspendOwner saved;
  public Activity activity;
  public OutputSink sink;
  public InAppMessagesManager state;
  public Object result;
  public int label;
  public final SuspendOwner owner;

  public ContinuationState3(SuspendOwner owner, Continuation completion) {
    super(completion);
    this.owner = owner;
  }

  @Override 
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Setting the sign bit of label marks this call as a resumption. execute is then re-entered
    // with null arguments and this object, so the saved fields supply the state.
    label |= Integer.MIN_VALUE;
    int i = SuspendOwner.FLAG;
    return owner.execute(null, null, this);
  }
}
