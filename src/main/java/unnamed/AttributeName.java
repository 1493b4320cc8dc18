package unnamed;

/**
 * An extended attribute key of OpenTelemetry's log records (the incubator's ExtendedAttributeKey),
 * known by its name.
 */
public final class AttributeName {
    public final String key;

    public AttributeName(String key) {
        this.key = key;
    }
}
