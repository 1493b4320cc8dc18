package unnamed;

public final class SerializerHolder {
    /**
     * Returns the same p82.a on every call.
     */
    public final DeserializationStrategy serializer() {
        return p82.a;
    }
}
