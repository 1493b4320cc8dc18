package unnamed;

public final class CompatRequestHandler extends ViewHolderBase {
   /**
    * Adds nothing; all behaviour comes from ViewHolderBase with the given config.
    */
   public CompatRequestHandler(ViewHolderConfig config) {
      super(config);
   }
}
