package unnamed;

/**
 * Serializer step for short arrays. It reads the array length, appends one decoded element at the
 * builder's position, and encodes the first size elements.
 */
public final class ShortArraySerializer extends ArraySerializerBase {
  public static final ShortArraySerializer c = new ShortArraySerializer(ShortSerializer.a);

  @Override
  public final int getSize(final Object o) {
    short[] array = (short[])o;
    return array.length;
  }

  @Override
  public final void readElement(final StructureDecoder decoder, final int index, final Object o) {
    ShortArrayBuilder builder = (ShortArrayBuilder)o;
    short value = decoder.decodeShortElement(this.descriptor, index);
    Counter.increment(builder);
    short[] values = builder.a;
    int position = builder.b;
    // The position is advanced before the store; values is indexed with the old position.
    builder.b = position + 1;
    values[position] = value;
  }

  @Override
  public final Object toBuilder(Object obj) {
    short[] array = (short[])obj;
    ShortArrayBuilder builder = new ShortArrayBuilder();
    builder.a = array;
    // The builder starts full, holding the whole array, and the next element goes after the
    // existing ones.
    builder.b = array.length;
    builder.b(10);
    return builder;
  }

  @Override
  public final Object emptyValue() {
    return new short[0];
  }

  @Override
  public final void writeElements(final ValueEncoder encoder, final Object obj, final int size) {
    short[] content = (short[])obj;
    // A size larger than the array length throws ArrayIndexOutOfBoundsException.
    for (int index = 0; index < size; ++index) {
      short element = content[index];
      DecodeInput descriptor = this.descriptor;
      encoder.encodeFloatElement(descriptor, index);
      encoder.encodeShort(element);
    }
  }

  public ShortArraySerializer(DeserializationStrategy primitiveSerializer) {
    super(primitiveSerializer);
  }
}
