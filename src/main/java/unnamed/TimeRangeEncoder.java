/*
 * Firebase object encoder that writes a LongPair as a two-field protobuf message, first as startMs
 * under tag 1 and second as endMs under tag 2. The two descriptors are built once in the static
 * block and shared by the single INSTANCE.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.Protobuf;

import java.io.IOException;
import java.util.HashMap;

public final class TimeRangeEncoder implements ObjectEncoder<Object> {
  public static final TimeRangeEncoder INSTANCE = new TimeRangeEncoder();

  public static final FieldDescriptor startMsDescriptor;
  public static final FieldDescriptor endMsDescriptor;

  static {
    HashMap startMsProperties = WidgetHelper.mapClassToListener(Protobuf.class, new ProtobufTag(1));
    // The tag number, not the name, identifies a field on the protobuf wire, so startMs and endMs
    // must keep tags 1 and 2.
    startMsDescriptor = FieldDescriptor.builder("startMs").withProperty(new ProtobufTag(1)).build();
    HashMap endMsProperties = WidgetHelper.mapClassToListener(Protobuf.class, new ProtobufTag(2));
    endMsDescriptor = FieldDescriptor.builder("endMs").withProperty(new ProtobufTag(2)).build();
  }

  @Override
  public void encode(Object obj, ObjectEncoderContext ctx) throws IOException {
      final ObjectEncoderContext encodingContext = ctx;
      final LongPair value = (LongPair) obj;

      encodingContext.add(startMsDescriptor, value.first);
      encodingContext.add(endMsDescriptor, value.second);
  }
}
