package unnamed;

/**
 * A position in a slot table that stays valid while groups move (Compose Anchor): location is
 * the group index, counted from the end of the table when negative.
 */
public final class SlotAnchor {
    public int location;
}
