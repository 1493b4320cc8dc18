package unnamed;

/**
 * The semantics node of a node that exists only in semantics (a fake node of SemanticsNode2):
 * block fills in its configuration.
 */
public final class FakeModifier extends ModifierNodeBase implements InputNode {
    public final ConfigBlock block;

    public FakeModifier(ConfigBlock block) {
        this.block = block;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean mergesDescendants() {
        return false;
    }
}
