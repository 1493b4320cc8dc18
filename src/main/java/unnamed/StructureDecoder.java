/*
 * Declares how structured values are read element by element: an element index is obtained for a
 * descriptor, and the typed decode methods read the value at that index. endStructure closes the
 * structure, and decodeElement gives the map serializer its own name for serializable element
 * reads.
 */
package unnamed;

/**
 * Decodes the elements of a structured value one by one.
 */
public interface StructureDecoder {

    /**
     * Returns the index of the next element, which is the index the typed element methods take.
     */
    public int decodeElementIndex(Descriptor descriptor);

    public boolean decodeBooleanElement(Descriptor input, int index);
    public byte decodeByteElement(Descriptor input, int index);
    public short decodeShortElement(Descriptor input, int index);
    public int decodeIntElement(Descriptor input, int index);
    public long decodeLongElement(Descriptor input, int index);
    public float decodeFloatElement(Descriptor input, int index);
    public double decodeDoubleElement(Descriptor input, int index);
    public char decodeCharElement(Descriptor input, int index);

    public InlineValue decodeInlineElement(Descriptor descriptor, int index);

    /**
     * previousValue lets a decoder build on a value already read for the same element.
     */
    public Object decodeSerializableElement(Descriptor descriptor, int index, DeserializationStrategy deserializer, Object previousValue);

    public void endStructure(Descriptor desc);

    /** decodeSerializableElement under the name the map serializer calls it by. */
    default Object decodeElement(Descriptor descriptor, int index, DeserializationStrategy deserializer, Object previousValue) {
        return decodeSerializableElement(descriptor, index, deserializer, previousValue);
    }
}
