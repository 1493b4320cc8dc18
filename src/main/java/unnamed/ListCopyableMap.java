package unnamed;

/** A map that can be copied into a list ({@link SortedList#copyAsList()}). */
public interface ListCopyableMap {
}
