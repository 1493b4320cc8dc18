package unnamed;

import okio.ByteString;

/**
 * The instrumentation scope of a batch of log records in the OpenTelemetry log proto
 * (InstrumentationScope): its name and version (field 1 and 2).
 */
public final class InstrumentationScope extends ValueHolder {
    public static final MessageAdapter ADAPTER = new MessageAdapter(InstrumentationScope.class);

    public final String name;
    public final String version;

    public InstrumentationScope(String name, String version, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.name = name;
        this.version = version;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof InstrumentationScope)) {
            return false;
        }
        InstrumentationScope scope = (InstrumentationScope) other;
        return getValue().equals(scope.getValue()) && ConstraintUtils.nullSafeEquals(name, scope.name) && ConstraintUtils.nullSafeEquals(version, scope.version);
    }

    @Override
    public int hashCode() {
        return (getValue().hashCode() * 37 + (name != null ? name.hashCode() : 0)) * 37 + (version != null ? version.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "InstrumentationScope{name=" + name + ", version=" + version + "}";
    }
}
