package unnamed;

/** Descriptor of a LinkedHashMap of the given key and value descriptors (LinkedHashMapClassDesc). */
public final class ObjectDescriptorDelegate extends DescriptorBase {
    public ObjectDescriptorDelegate(Descriptor keyDescriptor, Descriptor valueDescriptor) {
        super("kotlin.collections.LinkedHashMap", keyDescriptor, valueDescriptor);
    }
}
