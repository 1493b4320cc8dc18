/*
 * Builds, once at class load, the shared encoder registry for this root type and the metric
 * records nested in it. Each class is mapped to its object encoder and removed from the
 * value-encoder map, so only its object encoder applies. Copies of both maps are then wrapped in a
 * MatchHolder together with the fallback encoder from PrimitiveKinds.
 */
package unnamed;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import com.google.firebase.encoders.ObjectEncoder;

import java.util.HashMap;

public abstract class TypeRegistry2 {
    public static final MatchHolder registry;

    static {
        HashMap objectEncoders = new HashMap();
        HashMap valueEncoders = new HashMap();
        ObjectEncoder primitiveKind = PrimitiveKinds.fallback;
        objectEncoders.put(TypeRegistry2.class, TypeRegistry2Encoder.INSTANCE);
        // Each put is paired with a remove, so a type is never registered as both an object and a
        // value encoder.
        valueEncoders.remove(TypeRegistry2.class);
        objectEncoders.put(ClientMetrics.class, MetricsEncoder.INSTANCE);
        valueEncoders.remove(ClientMetrics.class);
        objectEncoders.put(LongPair.class, TimeRangeEncoder.INSTANCE);
        valueEncoders.remove(LongPair.class);
        objectEncoders.put(LogSourceMetrics.class, ActionRecordEncoder.INSTANCE);
        valueEncoders.remove(LogSourceMetrics.class);
        objectEncoders.put(LogEventDropped.class, ErrorRecordEncoder.INSTANCE);
        valueEncoders.remove(LogEventDropped.class);
        objectEncoders.put(ReferenceHolder.class, ReferenceHolderEncoder.INSTANCE);
        valueEncoders.remove(ReferenceHolder.class);
        objectEncoders.put(LongPair2.class, LongPair2Encoder.INSTANCE);
        valueEncoders.remove(LongPair2.class);
        // Both maps are copied into new HashMaps, so the registry does not share the local maps.
        registry = new MatchHolder(6, new HashMap(objectEncoders), new HashMap(valueEncoders), primitiveKind);
    }

    /** The client metrics this root encodes (ProtoEncoderDoNotUse.getClientMetrics). */
    public abstract ClientMetrics getClientMetrics();
}
