package unnamed;

/**
 * Serializer step for short arrays. It reads the array length, appends one decoded element at the
 * builder's position, and encodes the first size elements.
 */
public final class ij4 extends xt3 {
  public static final ij4 c = new ij4(jj4.a);

  @Override
  public final int g(final Object o) {
    short[] array = (short[])o;
    return array.length;
  }

  @Override
  public final void i(final p90 decoder, final int index, final Object o) {
    hj4 builder = (hj4)o;
    short value = decoder.n(this.b, index);
    vt3.c(builder);
    short[] values = builder.a;
    int position = builder.b;
    // The position is advanced before the store; values is indexed with the old position.
    builder.b = position + 1;
    values[position] = value;
  }

  @Override
  public final Object j(Object obj) {
    short[] array = (short[])obj;
    hj4 builder = new hj4();
    builder.a = array;
    // The builder starts full, holding the whole array, and the next element goes after the
    // existing ones.
    builder.b = array.length;
    builder.b(10);
    return builder;
  }

  @Override
  public final Object m() {
    return new short[0];
  }

  @Override
  public final void n(final wp4 encoder, final Object obj, final int size) {
    short[] content = (short[])obj;
    // A size larger than the array length throws ArrayIndexOutOfBoundsException.
    for (int index = 0; index < size; ++index) {
      short element = content[index];
      wt3 descriptor = this.b;
      encoder.f(descriptor, index);
      encoder.n(element);
    }
  }

  public ij4(sa2 primitiveSerializer) {
    super(primitiveSerializer);
  }
}
