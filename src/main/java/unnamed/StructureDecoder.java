package unnamed;

/**
 * Decodes the elements of a structured value one by one.
 */
public interface StructureDecoder {

    /**
     * The typed readers below each take the input and the element's int index, and return that
     * element's value.
     */
    public int decodeElementIndex(Descriptor descriptor);

    public boolean decodeBooleanElement(DecodeInput input, int index);
    public byte decodeByteElement(DecodeInput input, int index);
    public short decodeShortElement(DecodeInput input, int index);
    public int decodeIntElement(DecodeInput input, int index);
    public long decodeLongElement(DecodeInput input, int index);
    public float decodeFloatElement(DecodeInput input, int index);
    public double decodeDoubleElement(DecodeInput input, int index);
    public char decodeCharElement(DecodeInput input, int index);

    public InlineValue decodeInlineElement(DecodeInput descriptor, int index);

    /**
     * previousValue is passed through to the deserializer together with the descriptor and index.
     */
    public Object decodeSerializableElement(Descriptor descriptor, int index, DeserializationStrategy deserializer, Object previousValue);

    public void endStructure(Descriptor desc);
}
