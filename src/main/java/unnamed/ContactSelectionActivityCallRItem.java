package unnamed;

/**
 * One phone row of the contacts provider, as listed by ContactSelectionActivityCallR:
 * display name and number. Fields start null.
 */
public final class ContactSelectionActivityCallRItem {
    public String name;
    public String number;
}
