package unnamed;

public final class CollectContinuation extends SuspendFrame {
   public CollectingFlow L$0;
   public int I$0;
   public Object result;
   public int label;
   public final CollectingFlow receiver;

   public CollectContinuation(CollectingFlow $receiver, Resumable<? super CollectContinuation> $completion) {
      super($completion);
      this.receiver = $receiver;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      // The sign bit flags this frame as resumed, so collect continues from the saved label
      // instead of starting over.
      this.label |= Integer.MIN_VALUE;
      int defaultValue = CollectingFlow.DEFAULT_VALUE;
      return this.receiver.collect(null, 0, this);
   }
}
