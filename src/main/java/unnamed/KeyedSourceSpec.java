package unnamed;

/**
 * What a KeyedSource is built from: the key that names it.
 */
public final class KeyedSourceSpec {
    public final String key;

    public KeyedSourceSpec(String key) {
        this.key = key;
    }

    // As OpenTelemetry's exporter type: its place among the exporter types (ordinal; the legacy
    // exporter metrics cover 0 to 10) and the code of the signal it exports (4: profiles).
    public int ordinalValue;
    public int code;

    public int ordinal() {
        return ordinalValue;
    }
}
