package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * A descriptor built element by element (kotlinx.serialization's SerialDescriptorImpl, as
 * buildSerialDescriptor makes it): a serial name, a kind, and named elements whose descriptors are
 * looked up when first asked for, so that descriptors may refer to each other.
 */
public final class ElementDescriptor implements Descriptor {
    public final String name;
    public final SerialKind kind;
    public final List<String> elementNames = new ArrayList<>();
    public final List<Supplier<Descriptor>> elementDescriptors = new ArrayList<>();

    public ElementDescriptor(String name, SerialKind kind) {
        this.name = name;
        this.kind = kind;
    }

    /** Adds an element with its name and the descriptor it will have. */
    public void element(String elementName, Supplier<Descriptor> descriptor) {
        if (elementNames.contains(elementName)) {
            throw new IllegalArgumentException("Element with name '" + elementName + "' is already registered in " + name);
        }
        elementNames.add(elementName);
        elementDescriptors.add(descriptor);
    }

    @Override
    public int indexOfName(String elementName) {
        int index = elementNames.indexOf(elementName);
        // -3 is kotlinx.serialization's UNKNOWN_NAME.
        return index >= 0 ? index : -3;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public SerialKind getSchema() {
        return kind;
    }

    @Override
    public int getFieldCount() {
        return elementNames.size();
    }

    @Override
    public String getNameAt(int index) {
        return elementNames.get(index);
    }

    @Override
    public boolean isNested() {
        return false;
    }

    @Override
    public List getValuesAt(int index) {
        elementNames.get(index);
        return Collections.emptyList();
    }

    @Override
    public List getAnnotations() {
        return Collections.emptyList();
    }

    @Override
    public Descriptor getElement(int index) {
        return elementDescriptors.get(index).get();
    }

    @Override
    public String toString() {
        return name + elementNames;
    }
}
