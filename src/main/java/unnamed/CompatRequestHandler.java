/*
 * Subclass of BaseBuilder that hands its GeneratedMessageBase config straight to the superclass
 * constructor.
 */
package unnamed;

public final class CompatRequestHandler extends BaseBuilder {
   public CompatRequestHandler(GeneratedMessageBase config) {
      super(config);
   }
}
