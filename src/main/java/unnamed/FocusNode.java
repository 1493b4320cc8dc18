package unnamed;

/**
 * A modifier node that can take focus (Compose FocusTargetNode).
 */
public abstract class FocusNode extends ModifierNodeBase {
}
