/*
 * Writes a ClientMetrics record into a Firebase ObjectEncoderContext as four named fields, each
 * with a protobuf field number from 1 to 4. The shared INSTANCE holds no per-call state, so one
 * encoder serves every record. The static initializer builds the descriptors once, before encode
 * can run.
 */
package unnamed;

import com.google.firebase.encoders.proto.Protobuf;

import java.util.HashMap;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class MetricsEncoder implements ObjectEncoder<Object> {
    public static final MetricsEncoder INSTANCE = new MetricsEncoder();
    public static final FieldDescriptor windowDescriptor;
    public static final FieldDescriptor logSourceMetricsDescriptor;
    public static final FieldDescriptor globalMetricsDescriptor;
    public static final FieldDescriptor appNamespaceDescriptor;

    static {
        HashMap windowTags = WidgetHelper.mapClassToListener(Protobuf.class, new ProtobufTag(1));
        // The name given to builder and the ProtobufTag number together identify the field in the
        // output, so changing a number changes the wire layout.
        windowDescriptor = FieldDescriptor.builder("window").withProperty(new ProtobufTag(1)).build();
        HashMap logSourceTags = WidgetHelper.mapClassToListener(Protobuf.class, new ProtobufTag(2));
        logSourceMetricsDescriptor = FieldDescriptor.builder("logSourceMetrics").withProperty(new ProtobufTag(2)).build();
        HashMap globalTags = WidgetHelper.mapClassToListener(Protobuf.class, new ProtobufTag(3));
        globalMetricsDescriptor = FieldDescriptor.builder("globalMetrics").withProperty(new ProtobufTag(3)).build();
        HashMap namespaceTags = WidgetHelper.mapClassToListener(Protobuf.class, new ProtobufTag(4));
        appNamespaceDescriptor = FieldDescriptor.builder("appNamespace").withProperty(new ProtobufTag(4)).build();
    }

    @Override
    public final void encode(Object obj, ObjectEncoderContext obj2) throws IOException {
        // Any object other than a ClientMetrics fails this cast with a ClassCastException before
        // anything is written.
        ClientMetrics metricsRecord = (ClientMetrics) obj;
        ObjectEncoderContext objectEncoderContext = obj2;
        // Fields are added in tag order 1 through 4, each read through its ClientMetrics getter.
        objectEncoderContext.add(windowDescriptor, metricsRecord.getWindowInternal());
        objectEncoderContext.add(logSourceMetricsDescriptor, metricsRecord.getLogSourceMetricsList());
        objectEncoderContext.add(globalMetricsDescriptor, metricsRecord.getGlobalMetricsInternal());
        objectEncoderContext.add(appNamespaceDescriptor, metricsRecord.getAppNamespace());
    }
}
