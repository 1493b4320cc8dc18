package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Descriptor of a primitive or inline value (kotlinx.serialization's PrimitiveSerialDescriptor):
 * a serial name and a kind, with no elements.
 */
public final class PrimitiveDescriptor implements Descriptor {
    public final String name;
    public final SerialKind kind;
    public final boolean inline;

    public PrimitiveDescriptor(String name, SerialKind kind) {
        this(name, kind, false);
    }

    public PrimitiveDescriptor(String name, SerialKind kind, boolean inline) {
        this.name = name;
        this.kind = kind;
        this.inline = inline;
    }

    @Override
    public int indexOfName(String name) {
        throw new IllegalStateException("Primitive descriptor does not have elements");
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
        return 0;
    }

    @Override
    public String getNameAt(int index) {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public boolean isNested() {
        return inline;
    }

    @Override
    public List getValuesAt(int index) {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public List getAnnotations() {
        return Collections.emptyList();
    }

    @Override
    public Descriptor getElement(int index) {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public String toString() {
        return "PrimitiveDescriptor(" + name + ")";
    }
}
