package unnamed;

public final class RequestDispatcher2 extends BaseDelegate {
   public final void dispatch(RequestItem item) {
      // Called before every write to instance.
      ensureMutable();
      RequestMessage.applyItem((RequestMessage) instance, item);
   }

   public RequestDispatcher2(RequestDispatcher3 config) {
      super(config);
   }
}
