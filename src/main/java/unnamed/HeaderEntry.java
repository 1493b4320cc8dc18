package unnamed;

/**
 * One HTTP header of a cached response (Volley's Header): its name and value.
 */
public final class HeaderEntry {
    public final String name;
    public final String value;

    public HeaderEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
