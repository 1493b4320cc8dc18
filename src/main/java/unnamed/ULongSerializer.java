package unnamed;

public final class ULongSerializer implements sa2 {
    public static final ULongSerializer INSTANCE = new ULongSerializer();
    /**
     * The serial name kotlin.ULong identifies the type in encoded data and must stay unchanged.
     */
    public static final b32 descriptor = yj0.b("kotlin.ULong", qm2.a);

    @Override
    public Object a(final vl0 decoder) {
        // Decodes through the descriptor and wraps the result in o65; c writes o65.k back the same
        // way.
        return new o65(decoder.r(descriptor).a());
    }

    @Override
    public ye4 b() {
        return descriptor;
    }

    @Override
    public void c(final wp4 encoder, final Object value) {
        encoder.h(descriptor).k(((o65) value).k);
    }
}
