/*
 * Holds a fixed set of four descriptors. isSupported accepts a descriptor only if isNested is true
 * and the set contains it, so a non-nested descriptor in the set is rejected.
 */
package unnamed;

import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class SupportedTypes {
    public static final Set SUPPORTED;

    static {
        Set unsignedTypes;
        unsignedTypes = SetsKt.setOf(new Descriptor[]{UnaryMinus.descriptor, URepetitionsSerializer.descriptor, UnsignedValueSerializer.descriptor, RepetitionsSerializer.descriptor});
        SUPPORTED = unsignedTypes;
    }

    public static final boolean isSupported(Descriptor descriptor) {
        return descriptor.isNested() && SUPPORTED.contains(descriptor);
    }
}
