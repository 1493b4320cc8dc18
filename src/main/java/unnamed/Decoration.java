package unnamed;

/**
 * Where one item of a decorated row sits, in dp from the row's start edge and top (its
 * decoration's offset).
 */
public final class Decoration {
    public final float x;
    public final float y;

    public Decoration(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
