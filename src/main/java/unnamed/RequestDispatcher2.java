/*
 * Builder whose dispatch calls copyOnWrite before touching instance, then adds the item through
 * RequestMessage.applyItem.
 */
package unnamed;

public final class RequestDispatcher2 extends BaseBuilder {
   public final void dispatch(RequestItem item) {
      copyOnWrite();
      RequestMessage.applyItem((RequestMessage) instance, item);
   }

   public RequestDispatcher2(GeneratedMessageBase config) {
      super(config);
   }
}
