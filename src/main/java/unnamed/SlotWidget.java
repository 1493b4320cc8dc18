package unnamed;

/**
 * A barrier of ConstraintLayout's solver (its core Barrier): resolvedType is the side it sits on
 * (0 left, 1 right, 2 top, 3 bottom), margin its offset, allowsGoneWidget whether gone widgets
 * still place it.
 */
public class SlotWidget extends LayoutWidget {
    public int resolvedType;
    public int margin;
    public boolean allowsGoneWidget = true;
}
