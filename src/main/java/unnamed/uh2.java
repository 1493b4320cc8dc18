package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Descriptor of a list-like collection of elements described by elementDescriptor; b gives the
 * collection's serial name.
 */
public abstract class uh2 {
    public final SerialDescriptor elementDescriptor;

    public uh2(SerialDescriptor elementDescriptor) {
        this.elementDescriptor = elementDescriptor;
    }

    public abstract String b();
}
