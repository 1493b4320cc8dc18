package unnamed;

/**
 * One entry of Glide's decoder registry (ResourceDecoderRegistry.Entry) as its lookups read it:
 * the data class the decoder takes (source) and the resource class it gives (target).
 */
public final class TypeMapping {
    public final Class source;
    public final Class target;

    public TypeMapping(Class source, Class target) {
        this.source = source;
        this.target = target;
    }
}
