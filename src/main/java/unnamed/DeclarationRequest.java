/*
 * Concrete BaseDeclarationRequest that passes its five constructor arguments straight to the base
 * class and adds nothing.
 */
package unnamed;

public final class DeclarationRequest extends BaseDeclarationRequest {

    public DeclarationRequest(DeclarationContainer container, String name, String desc,
            String signature, ChipStateHolder originState) {
        super(container, name, desc, signature, originState);
    }
}
