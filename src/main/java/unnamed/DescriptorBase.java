package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Descriptor of a map (kotlinx.serialization's MapLikeDescriptor): entries are written as
 * alternating elements, the key at even indices and the value at odd ones, both named by their
 * index.
 */
public abstract class DescriptorBase implements Descriptor {
    public final String name;
    public final Descriptor keyDescriptor;
    public final Descriptor valueDescriptor;

    public DescriptorBase(String name, Descriptor keyDescriptor, Descriptor valueDescriptor) {
        this.name = name;
        this.keyDescriptor = keyDescriptor;
        this.valueDescriptor = valueDescriptor;
    }

    private void checkIndex(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("Illegal index " + index + ", " + name + " expects only non-negative indices");
        }
    }

    @Override
    public int indexOfName(String elementName) {
        try {
            return Integer.parseInt(elementName);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(elementName + " is not a valid map index");
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public SerialKind getSchema() {
        return StructureKind.MAP;
    }

    @Override
    public int getFieldCount() {
        return 2;
    }

    @Override
    public String getNameAt(int index) {
        return String.valueOf(index);
    }

    @Override
    public boolean isNested() {
        return false;
    }

    @Override
    public List getValuesAt(int index) {
        checkIndex(index);
        return Collections.emptyList();
    }

    @Override
    public List getAnnotations() {
        return Collections.emptyList();
    }

    @Override
    public Descriptor getElement(int index) {
        checkIndex(index);
        return index % 2 == 0 ? keyDescriptor : valueDescriptor;
    }
}
