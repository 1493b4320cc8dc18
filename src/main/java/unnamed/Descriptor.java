/*
 * Describes a serial structure: its name, kind, indexed fields with names, values and element
 * descriptors, and annotations.
 */
package unnamed;

import java.util.List;

public interface Descriptor {
    int indexOfName(String name);
    String getName();
    SerialKind getSchema();
    int getFieldCount();
    String getNameAt(int index);
    boolean isNested();
    List getValuesAt(int index);
    List getAnnotations();
    Descriptor getElement(int index);
}
