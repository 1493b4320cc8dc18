package unnamed;

/** A value of a proto enum (OpenTelemetry's ProtoEnumInfo): its number and its JSON name. */
public final class EnumValue {
    public final int value;
    public final String jsonName;

    public EnumValue(int value, String jsonName) {
        this.value = value;
        this.jsonName = jsonName;
    }
}
