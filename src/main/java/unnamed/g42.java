package unnamed;

/**
 * A modifier node that reports the sizes its layout is measured to (obfuscated): A hears them, y
 * and z are the last size and lookahead size reported (lk1.e before any). F0 forgets them, so a
 * new measurer hears the next size even when it is unchanged.
 */
public final class g42 extends ModifierNodeBase {
    public long y;
    public long z;
    public sj5 A;

    public final void F0() {
        this.y = lk1.e;
        this.z = lk1.e;
    }
}
