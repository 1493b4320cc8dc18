package unnamed;

/**
 * One phone row of the contacts provider, as listed by ContactSelectionActivityMessageR:
 * display name and number. Fields start null.
 */
public final class ContactSelectionActivityMessageRItem {
    public String name;
    public String number;
}
