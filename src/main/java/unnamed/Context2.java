package unnamed;

/** How a field's value is laid out on the wire (Wire's FieldEncoding), with its wire type. */
public enum Context2 {
    VARINT(0),
    FIXED64(1),
    LENGTH_DELIMITED(2),
    FIXED32(5);

    public final int value;

    Context2(int value) {
        this.value = value;
    }
}
