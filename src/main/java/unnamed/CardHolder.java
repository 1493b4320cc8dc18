package unnamed;

/**
 * What a message card shows: the placement of its message.
 */
public final class CardHolder {
    public final AdPlacement placement;

    public CardHolder(AdPlacement placement) {
        this.placement = placement;
    }
}
