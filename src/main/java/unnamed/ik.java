package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Reports kotlin.collections.ArrayList as the name for the given element descriptor.
 */
public final class ik extends uh2 {
    @Override
    public final String b() {
        return "kotlin.collections.ArrayList";
    }

    public ik(SerialDescriptor elementDescriptor) {
        super(elementDescriptor);
    }
}
