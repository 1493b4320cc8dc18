package unnamed;

public final class NetworkInfoEncoder implements ca3 {

    public static final NetworkInfoEncoder INSTANCE = new NetworkInfoEncoder();

    public static final FieldDescriptor networkTypeKey = FieldDescriptor.a("networkType");

    public static final FieldDescriptor mobileSubtypeKey = FieldDescriptor.a("mobileSubtype");

    @Override
    public void a(final Object value, final Object context) {
        p23 model = (p23) value;
        ObjectEncoderContext objEncoderCtx = (ObjectEncoderContext) context;
        o23 networkType = ((rn) model).a;
        objEncoderCtx.a(networkTypeKey, networkType);
        n23 mobileSubtype = ((rn) model).b;
        objEncoderCtx.a(mobileSubtypeKey, mobileSubtype);
    }
}
