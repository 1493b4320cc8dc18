/*
 * Encodes and decodes packed double[] or float[] fields, chosen by type: the first constructor
 * gives doubles and the one with the extra byte gives floats. Reads turn one raw 64-bit or 32-bit
 * value into a one-element array. Writes send elements one by one through the PrimitiveCodecImpl.
 * The tagged write and size methods skip empty or null arrays entirely, so such arrays contribute
 * no bytes.
 */
package unnamed;

public final class PackedArrayCodec extends ModifierContext {

    /**
     * 0 for double[] and 1 for float[]; any other value behaves like 1.
     */
    public final int type;

    /**
     * The PrimitiveCodecImpl passed to the constructor; each element is written through it.
     */
    public final ModifierContext writer;

    public PackedArrayCodec(PrimitiveCodecImpl primitiveCodecImpl) {
        super(Context2.LENGTH_DELIMITED, ReflectionHolder.createKotlinClass(double[].class), primitiveCodecImpl.format, new double[0], 32);
        this.type = 0;
        this.writer = primitiveCodecImpl;
    }

    public PackedArrayCodec(PrimitiveCodecImpl primitiveCodecImpl, byte b) {
        // The byte argument is never read; it only selects this float[] constructor.
        super(Context2.LENGTH_DELIMITED, ReflectionHolder.createKotlinClass(float[].class), primitiveCodecImpl.format, new float[0], 32);
        this.type = 1;
        this.writer = primitiveCodecImpl;
    }

    @Override
    public final Object readValue(CodedInputReader codedInputReader) {
        switch (type) {
            case 0:
                // One raw 64-bit value becomes one double, returned as a single-element array.
                return new double[]{Double.longBitsToDouble(codedInputReader.readRawLong())};
            default:
                return new float[]{Float.intBitsToFloat(codedInputReader.readRawInt())};
        }
    }

    @Override
    public final Object readWithTag(MultiRoleAdapter multiRoleAdapter) {
        switch (type) {
            case 0:
                return new double[]{Double.longBitsToDouble(((CodedInputReader) multiRoleAdapter.delegate).readRawLong())};
            default:
                return new float[]{Float.intBitsToFloat(((CodedInputReader) multiRoleAdapter.delegate).readRawInt())};
        }
    }

    @Override
    public final void writeValue(SearchQueryListener searchQueryListener, Object obj) {
        switch (type) {
            case 0:
                for (double d1 : (double[]) obj) {
                    ((PrimitiveCodecImpl) writer).writeValue(searchQueryListener, d1);
                }
                return;
            default:
                for (float f1 : (float[]) obj) {
                    ((PrimitiveCodecImpl) writer).writeValue(searchQueryListener, f1);
                }
                return;
        }
    }

    @Override
    public final void writeWithTag(SearchQueryListener searchQueryListener, int i, Object obj) {
        switch (type) {
            case 0:
                double[] doubles = (double[]) obj;
                // Null or empty arrays skip super.writeWithTag entirely, so nothing is written for
                // the field.
                if (doubles != null && doubles.length != 0) {
                    super.writeWithTag(searchQueryListener, i, doubles);
                    return;
                }
                return;
            default:
                float[] floats = (float[]) obj;
                if (floats != null && floats.length != 0) {
                    super.writeWithTag(searchQueryListener, i, floats);
                    return;
                }
                return;
        }
    }

    @Override
    public final int computeSize(Object obj) {
        switch (type) {
            case 0:
                int doubleBytes = 0;
                for (double d : (double[]) obj) {
                    ((PrimitiveCodecImpl) writer).computeSize(d);
                    // Each double counts as a fixed 8 bytes and each float below as 4, whatever
                    // the value; a double[3] gives 24 and a float[3] gives 12.
                    doubleBytes += 8;
                }
                return doubleBytes;
            default:
                int floatBytes = 0;
                for (float f : (float[]) obj) {
                    ((PrimitiveCodecImpl) writer).getClass();
                    floatBytes += 4;
                }
                return floatBytes;
        }
    }

    @Override
    public final int computeSizeWithTag(int i, Object obj) {
        switch (type) {
            case 0:
                double[] doubles = (double[]) obj;
                // Returns 0 for exactly the arrays that writeWithTag skips, keeping computed sizes
                // equal to what is written.
                if (doubles == null || doubles.length == 0) {
                    return 0;
                }
                return super.computeSizeWithTag(i, doubles);
            default:
                float[] floats = (float[]) obj;
                if (floats == null || floats.length == 0) {
                    return 0;
                }
                return super.computeSizeWithTag(i, floats);
        }
    }
}
