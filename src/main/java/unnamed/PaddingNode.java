package unnamed;

/**
 * The modifier node of padding (Compose PaddingNode): the space in dp on each side; a change sets
 * invalidateMeasure so the layout measures again.
 */
public final class PaddingNode extends ModifierNodeBase {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public boolean invalidateMeasure;
}
