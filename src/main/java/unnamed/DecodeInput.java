package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Descriptor of an array of primitives (kotlinx.serialization's PrimitiveArrayDescriptor, a
 * list-like descriptor): one element kind, elements named by their index, the serial name being the
 * element's name followed by "Array".
 */
public final class DecodeInput implements Descriptor {
    public final Descriptor elementDescriptor;
    public final String name;

    public DecodeInput(Descriptor elementDescriptor) {
        this.elementDescriptor = elementDescriptor;
        this.name = elementDescriptor.getName() + "Array";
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
            throw new IllegalArgumentException(elementName + " is not a valid list index");
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public SerialKind getSchema() {
        return StructureKind.LIST;
    }

    @Override
    public int getFieldCount() {
        return 1;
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
        return elementDescriptor;
    }

    @Override
    public String toString() {
        return name + "(" + elementDescriptor + ")";
    }
}
