package unnamed;

/**
 * One unit type of a packed text unit (Compose TextUnitType): the type bits as they sit in the
 * packed long.
 */
public final class UnitType {
    public final long type;

    public UnitType(long type) {
        this.type = type;
    }

}
