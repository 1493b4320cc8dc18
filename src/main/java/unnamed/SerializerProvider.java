/*
 * serializer always returns the shared JsonElementSerializer.INSTANCE.
 */
package unnamed;

public final class SerializerProvider {
    public final JsonElementSerializer serializer() {
        return JsonElementSerializer.INSTANCE;
    }
}
