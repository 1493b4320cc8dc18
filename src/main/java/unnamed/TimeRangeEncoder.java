package unnamed;

import java.util.HashMap;

public final class TimeRangeEncoder implements Encoder {
  public static final TimeRangeEncoder INSTANCE = new TimeRangeEncoder();

  public static final EncodedField startMsDescriptor;
  public static final EncodedField endMsDescriptor;

  static {
    // Tags 1 and 2 identify startMs and endMs in the encoded output. Changing them breaks decoding
    // of data already written.
    HashMap startMsProperties = CollectionUtils.hashMapOf(ProtoTag.class, new ProtoTagValue(1));
    startMsDescriptor = new EncodedField("startMs", CollectionUtils.unmodifiable(startMsProperties));
    HashMap endMsProperties = CollectionUtils.hashMapOf(ProtoTag.class, new ProtoTagValue(2));
    endMsDescriptor = new EncodedField("endMs", CollectionUtils.unmodifiable(endMsProperties));
  }

  @Override
  public void encode(Object obj, Object ctx) {
      final EncodingContext encodingContext = (EncodingContext) ctx;
      // first is written as startMs, second as endMs.
      final LongPair value = (LongPair) obj;

      encodingContext.add(startMsDescriptor, value.first);
      encodingContext.add(endMsDescriptor, value.second);
  }
}
