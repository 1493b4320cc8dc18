/*
 * Builder that passes its GeneratedMessageBase config straight to BaseBuilder.
 */
package unnamed;

public final class WrapperNode extends BaseBuilder {
   public WrapperNode(GeneratedMessageBase config) {
      super(config);
   }
}
