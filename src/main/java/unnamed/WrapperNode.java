package unnamed;

public final class WrapperNode extends ViewHolderBase {
   /**
    * Adds nothing to ViewHolderBase; the config goes straight to it.
    */
   public WrapperNode(ViewHolderConfig config) {
      super(config);
   }
}
