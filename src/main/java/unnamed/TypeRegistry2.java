package unnamed;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import com.google.firebase.encoders.ObjectEncoder;

import java.util.HashMap;

public abstract class TypeRegistry2 {
    public static final MatchHolder registry;

    static {
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        ObjectEncoder primitiveKind = PrimitiveKinds.fallback;
        // Each class maps to its encoder and is removed from the second map, so no class holds an
        // entry in both. A repeated put replaces the earlier encoder.
        hashMap.put(TypeRegistry2.class, TypeRegistry2Encoder.INSTANCE);
        hashMap2.remove(TypeRegistry2.class);
        hashMap.put(ClientMetrics.class, MetricsEncoder.INSTANCE);
        hashMap2.remove(ClientMetrics.class);
        hashMap.put(LongPair.class, TimeRangeEncoder.INSTANCE);
        hashMap2.remove(LongPair.class);
        hashMap.put(LogSourceMetrics.class, ActionRecordEncoder.INSTANCE);
        hashMap2.remove(LogSourceMetrics.class);
        hashMap.put(LogEventDropped.class, ErrorRecordEncoder.INSTANCE);
        hashMap2.remove(LogEventDropped.class);
        hashMap.put(ReferenceHolder.class, ReferenceHolderEncoder.INSTANCE);
        hashMap2.remove(ReferenceHolder.class);
        hashMap.put(LongPair2.class, LongPair2Encoder.INSTANCE);
        hashMap2.remove(LongPair2.class);
        // Both maps are copied, so later changes to the local maps never reach the registry.
        registry = new MatchHolder(6, new HashMap(hashMap), new HashMap(hashMap2), primitiveKind);
    }

    /** The client metrics this root encodes (ProtoEncoderDoNotUse.getClientMetrics). */
    public abstract ClientMetrics getClientMetrics();
}
