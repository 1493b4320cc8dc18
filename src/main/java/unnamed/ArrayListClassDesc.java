package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Reports kotlin.collections.ArrayList as the name for the given element descriptor.
 */
public final class ArrayListClassDesc extends ListLikeDescriptor {
    @Override
    public final String b() {
        return "kotlin.collections.ArrayList";
    }

    public ArrayListClassDesc(SerialDescriptor elementDescriptor) {
        super(elementDescriptor);
    }
}
