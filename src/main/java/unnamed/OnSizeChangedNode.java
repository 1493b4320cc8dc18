package unnamed;

/**
 * A modifier node that reports the sizes its layout is measured to (obfuscated): A hears them, y
 * and z are the last size and lookahead size reported (IntSizeValues.e before any). F0 forgets them, so a
 * new measurer hears the next size even when it is unchanged.
 */
public final class OnSizeChangedNode extends ModifierNodeBase {
    public long y;
    public long z;
    public MeasuredSizeListener A;

    public final void F0() {
        this.y = IntSizeValues.e;
        this.z = IntSizeValues.e;
    }
}
