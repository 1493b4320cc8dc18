/*
 * Sizes and writes an entry message made of three fields: key info, a map of values and a data
 * payload. computeEntrySize pushes the entry's ProtoEntryInfo onto the slot table and writeEntry
 * pops it. Each entry therefore has to be sized before it is written, with both calls made in the
 * same order.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class MapEntryCodec implements EntryOperations {
   public static final MapEntryCodec INSTANCE = new MapEntryCodec();
   public static final BatteryLevel keySizeCache;
   public static final BatteryLevel valueSizeCache;

   static {
      AtomicInteger counter = SlotTable2.idCounter;
      keySizeCache = new BatteryLevel();
      valueSizeCache = new BatteryLevel();
   }

   @Override
   public final int computeEntrySize(Object payload, Object value, SlotTable2 slots) {
      EntryMessage entry = (EntryMessage)payload;
      Map map = (Map)value;
      ProtoEntryInfo info = ProtoEntryInfo.of(entry);
      // writeEntry later pops this same info, so this push has to come before the matching write.
      slots.push(info);
      int keySize = ProtoSizes.computeTagSize(MapEntryDescriptors.KEY_FIELD, info);

      ProtoFieldInfo valueField = MapEntryDescriptors.VALUE_FIELD;
      ValueTypeHandler handler = ValueTypeHandler.DEFAULT_HANDLER;
      BatteryLevel sizeCache = SizeHelpers.SIZE_CACHE;
      boolean empty = map.isEmpty();
      int valuesSize = 0;

      if (!empty) {
         PoolStats factory = new PoolStats(9);
         // The accumulator is fetched from the slot table and reused, which is why every field is
         // reset before each map.
         MapSizeAccumulator accumulator = (MapSizeAccumulator)slots.getOrCreate(valueSizeCache, factory);
         accumulator.total = 0;
         accumulator.tagSize = valueField.tagSize;
         accumulator.handler = handler;
         accumulator.slots = slots;
         // Each map entry adds its own size to total. An empty map skips this step and contributes
         // 0.
         map.forEach(accumulator);
         valuesSize = accumulator.total;
      }

      int total = valuesSize + keySize;
      // Entry size = data field size + summed value sizes + key field size.
      return SizeHelpers.computeFieldSize(MapEntryDescriptors.DATA_FIELD, entry.payload, slots) + total;
   }

   @Override
   public final void writeEntry(ProtoSink sink, Object payload, Object value, SlotTable2 slots) {
      EntryMessage entry = (EntryMessage)payload;
      Map map = (Map)value;
      ProtoEntryInfo info = (ProtoEntryInfo)slots.pop(ProtoEntryInfo.class);
      sink.writeField(MapEntryDescriptors.KEY_FIELD, info);
      sink.writeMap(MapEntryDescriptors.VALUE_FIELD, map, ValueTypeHandler.DEFAULT_HANDLER, slots, keySizeCache);
      sink.writeMessage(MapEntryDescriptors.DATA_FIELD, entry.payload, slots);
   }
}
