package unnamed;

/**
 * One phone row of the contacts provider, as listed by ContactSelectionActivity2R:
 * display name and number. Fields start null.
 */
public final class ContactSelectionActivity2RItem {
    public String name;
    public String number;
}
