package unnamed;

/**
 * One phone row of the contacts provider, as listed by ContactSelectionActivity3R:
 * display name, number, photo URI (null when the contact has none) and contact id. Fields start
 * null or 0.
 */
public final class ContactEntrySelection3R {
    public String name;
    public String number;
    public String photoUri;
    public long contactId;
}
