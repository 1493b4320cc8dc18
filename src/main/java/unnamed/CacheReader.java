package unnamed;

import kotlin.jvm.functions.Function1;

/** Builds descriptors element by element (kotlinx.serialization's buildSerialDescriptor). */
public final class CacheReader {
    private CacheReader() {
    }

    /**
     * A descriptor of the name and kind whose elements the builder adds; the type parameters'
     * descriptors are not kept.
     */
    public static ElementDescriptor buildSerialDescriptor(String serialName, SerialKind kind, Descriptor[] typeParameters, Function1 builder) {
        if (serialName.trim().isEmpty()) {
            throw new IllegalArgumentException("Blank serial names are prohibited");
        }
        ElementDescriptor descriptor = new ElementDescriptor(serialName, kind);
        builder.invoke(descriptor);
        return descriptor;
    }
}
