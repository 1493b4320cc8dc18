package unnamed;

/**
 * A rectangle with rounded corners (Compose's RoundedCornerShape): the size of each corner, from
 * the top start clockwise.
 */
public final class RoundedShape {
    public final FixedCornerSize topStart;
    public final FixedCornerSize topEnd;
    public final FixedCornerSize bottomEnd;
    public final FixedCornerSize bottomStart;

    public RoundedShape(FixedCornerSize topStart, FixedCornerSize topEnd, FixedCornerSize bottomEnd, FixedCornerSize bottomStart) {
        this.topStart = topStart;
        this.topEnd = topEnd;
        this.bottomEnd = bottomEnd;
        this.bottomStart = bottomStart;
    }
}
