package unnamed;

import java.util.HashMap;

public abstract class TypeRegistry2 {
    public static final MatchHolder registry;

    static {
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        PrimitiveKind primitiveKind = PrimitiveKinds.fallback;
        // Each class maps to its encoder and is removed from the second map, so no class holds an
        // entry in both. A repeated put replaces the earlier encoder.
        hashMap.put(TypeRegistry2.class, TypeRegistry2Encoder.INSTANCE);
        hashMap2.remove(TypeRegistry2.class);
        hashMap.put(ClientMetrics.class, MetricsEncoder.INSTANCE);
        hashMap2.remove(ClientMetrics.class);
        hashMap.put(LongPair.class, TimeRangeEncoder.INSTANCE);
        hashMap2.remove(LongPair.class);
        hashMap.put(ActionRecord.class, ActionRecordEncoder.INSTANCE);
        hashMap2.remove(ActionRecord.class);
        hashMap.put(ErrorRecord.class, ErrorRecordEncoder.INSTANCE);
        hashMap2.remove(ErrorRecord.class);
        hashMap.put(ReferenceHolder.class, ReferenceHolderEncoder.INSTANCE);
        hashMap2.remove(ReferenceHolder.class);
        hashMap.put(LongPair2.class, LongPair2Encoder.INSTANCE);
        hashMap2.remove(LongPair2.class);
        // Both maps are copied, so later changes to the local maps never reach the registry.
        registry = new MatchHolder(6, new HashMap(hashMap), new HashMap(hashMap2), primitiveKind);
    }
}
