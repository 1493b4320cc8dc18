package unnamed;

/**
 * A reference to a declaration by its owner, name, descriptor and signature, with the state it
 * originates from.
 */
public abstract class BaseDeclarationRequest {
    public final DeclarationContainer container;
    public final String name;
    public final String desc;
    public final String signature;
    public final ChipStateHolder originState;

    public BaseDeclarationRequest(DeclarationContainer container, String name, String desc, String signature, ChipStateHolder originState) {
        this.container = container;
        this.name = name;
        this.desc = desc;
        this.signature = signature;
        this.originState = originState;
    }
}
