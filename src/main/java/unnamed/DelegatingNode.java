package unnamed;

/**
 * A modifier node that hands its work to other nodes (Compose DelegatingNode): delegate is the
 * first of them, the rest follow through child.
 */
public abstract class DelegatingNode extends ModifierNodeBase {
    public ModifierNodeBase delegate;
}
