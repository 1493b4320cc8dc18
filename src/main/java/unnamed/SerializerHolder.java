package unnamed;

public final class SerializerHolder {
    /**
     * Returns the same JsonArraySerializer.a on every call.
     */
    public final DeserializationStrategy serializer() {
        return JsonArraySerializer.a;
    }
}
