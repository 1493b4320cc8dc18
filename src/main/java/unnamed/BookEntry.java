package unnamed;

/**
 * One phone row of the contacts provider, as listed by ContactSelectionActivityCall:
 * display name and number. Fields start null.
 */
public final class BookEntry {
    public String name;
    public String number;
}
