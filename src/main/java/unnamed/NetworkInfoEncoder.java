/*
 * ObjectEncoder for NetworkConnectionInfo. The shared INSTANCE writes the value's network type and
 * then its mobile subtype into the encoder context, under the field names networkType and
 * mobileSubtype.
 */
package unnamed;
import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class NetworkInfoEncoder implements ObjectEncoder<Object> {

    public static final NetworkInfoEncoder INSTANCE = new NetworkInfoEncoder();

    public static final FieldDescriptor networkTypeKey = FieldDescriptor.of("networkType");

    public static final FieldDescriptor mobileSubtypeKey = FieldDescriptor.of("mobileSubtype");

    @Override
    public void encode(final Object value, final ObjectEncoderContext context) throws IOException {
        // The encoder is typed for Object, so any other type fails here with ClassCastException.
        NetworkConnectionInfo model = (NetworkConnectionInfo) value;
        ObjectEncoderContext objEncoderCtx = context;
        NetworkConnectionInfo.NetworkType networkType = model.getNetworkType();
        // Fields are added in descriptor order: network type first, mobile subtype second.
        objEncoderCtx.add(networkTypeKey, networkType);
        NetworkConnectionInfo.MobileSubtype mobileSubtype = model.getMobileSubtype();
        objEncoderCtx.add(mobileSubtypeKey, mobileSubtype);
    }
}
