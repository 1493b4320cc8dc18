package unnamed;

/**
 * One phone row of the contacts provider, as listed by ContactSelectionActivityMessage:
 * display name and number. Fields start null.
 */
public final class ContactSelectionActivityMessageItem {
    public String name;
    public String number;
}
