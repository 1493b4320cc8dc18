package unnamed;

import com.google.firebase.encoders.proto.Protobuf;

import java.util.HashMap;

public final class MetricsEncoder implements Encoder {
    public static final MetricsEncoder INSTANCE = new MetricsEncoder();
    /**
     * Each descriptor pairs a field name with a protobuf tag from 1 to 4. Changing a tag or name
     * changes the encoded output for every record.
     */
    public static final FieldDescriptor windowDescriptor;
    public static final FieldDescriptor logSourceMetricsDescriptor;
    public static final FieldDescriptor globalMetricsDescriptor;
    public static final FieldDescriptor appNamespaceDescriptor;

    static {
        HashMap windowTags = WidgetHelper.mapClassToListener(Protobuf.class, new ProtobufTag(1));
        windowDescriptor = new FieldDescriptor("window", WidgetHelper.unmodifiableCopy(windowTags));
        HashMap logSourceTags = WidgetHelper.mapClassToListener(Protobuf.class, new ProtobufTag(2));
        logSourceMetricsDescriptor = new FieldDescriptor("logSourceMetrics", WidgetHelper.unmodifiableCopy(logSourceTags));
        HashMap globalTags = WidgetHelper.mapClassToListener(Protobuf.class, new ProtobufTag(3));
        globalMetricsDescriptor = new FieldDescriptor("globalMetrics", WidgetHelper.unmodifiableCopy(globalTags));
        HashMap namespaceTags = WidgetHelper.mapClassToListener(Protobuf.class, new ProtobufTag(4));
        appNamespaceDescriptor = new FieldDescriptor("appNamespace", WidgetHelper.unmodifiableCopy(namespaceTags));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // Both arguments are cast unchecked; other types throw ClassCastException.
        MetricsRecord metricsRecord = (MetricsRecord) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        // Fields are added in tag order, 1 through 4.
        objectEncoderContext.add(windowDescriptor, metricsRecord.window);
        objectEncoderContext.add(logSourceMetricsDescriptor, metricsRecord.logSourceMetrics);
        objectEncoderContext.add(globalMetricsDescriptor, metricsRecord.globalMetrics);
        objectEncoderContext.add(appNamespaceDescriptor, metricsRecord.appNamespace);
    }
}
