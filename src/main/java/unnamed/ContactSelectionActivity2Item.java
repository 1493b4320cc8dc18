package unnamed;

/**
 * One phone row of the contacts provider, as listed by ContactSelectionActivity2:
 * display name and number. Fields start null.
 */
public final class ContactSelectionActivity2Item {
    public String name;
    public String number;
}
