/*
 * Holds a message's fields in a SmallSortedMap and supports freezing, cloning and equality, plus a
 * static writeField that encodes one value in protobuf wire format according to its field type.
 * makeImmutable freezes nested GeneratedMessageBase values and wraps the map's overflow maps, and
 * it returns early once frozen. The static initializer builds an immutable empty instance.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import androidx.health.platform.client.proto.ByteString;
import java.io.IOException;

public final class MessageFields {
	public static final int EMPTY_FLAG;
	public final SmallSortedMap fields;
	public boolean frozen;

	public MessageFields() {
		this.fields = SmallSortedMap.newEmpty();
	}

	/**
	 * Produces a frozen empty instance. The second makeImmutable call returns at once because
	 * frozen is already set.
	 */
	public MessageFields(int ignored) {
		SmallSortedMap map = SmallSortedMap.newEmpty();
		this.fields = map;
		this.makeImmutable();
		this.makeImmutable();
	}

	public static void writeField(ProtoWriter writer, FieldType type, int fieldNumber, Object value) throws IOException {
		ProtoMessage message;
		// A group is written as a start tag with wire type 3, the message body and an end tag with
		// wire type 4. It has no length prefix.
		if (type == FieldType.GROUP) {
			message = (ProtoMessage) value;
			writer.writeTag(fieldNumber, 3);
			message.writeTo(writer);
			writer.writeTag(fieldNumber, 4);
		} else {
			// Every other type writes its tag first, then the value chosen by the type's ordinal.
			writer.writeTag(fieldNumber, type.wireType);
			switch (type.ordinal()) {
			case 0:
				// A double is written as its raw IEEE bits in a fixed 64-bit field.
				writer.writeFixed64(Double.doubleToRawLongBits(((Double) value).doubleValue()));
				break;
			case 1:
				writer.writeFixed32(Float.floatToRawIntBits(((Float) value).floatValue()));
				break;
			case 2:
				writer.writeVarint64(((Long) value).longValue());
				break;
			case 3:
				writer.writeVarint64(((Long) value).longValue());
				break;
			case 4:
				writer.writeVarint32(((Integer) value).intValue());
				break;
			case 5:
				writer.writeFixed64(((Long) value).longValue());
				break;
			case 6:
				writer.writeFixed32(((Integer) value).intValue());
				break;
			case 7:
				// A boolean takes a single byte, 1 for true and 0 for false.
				writer.writeRawByte((byte) (((Boolean) value).booleanValue() ? 1 : 0));
				break;
			case 8:
				// This case accepts a ByteString or a String value.
				if (value instanceof ByteString) {
					writer.writeBytes((ByteString) value);
				} else {
					writer.writeString((String) value);
				}
				break;
			case 9:
				message = (ProtoMessage) value;
				message.writeTo(writer);
				break;
			case 10:
				message = (ProtoMessage) value;
				// An embedded message is written as its serialized length followed by its body.
				writer.writeUInt32(((GeneratedMessageBase) message).getSerializedSize(null));
				message.writeTo(writer);
				break;
			case 11:
				if (value instanceof ByteString) {
					writer.writeBytes((ByteString) value);
				} else {
					// A raw byte array is written with its length prefix and then its bytes.
					byte[] bytes = (byte[]) value;
					writer.writeUInt32(bytes.length);
					writer.writeRawBytes(bytes, 0, bytes.length);
				}
				break;
			case 12:
				writer.writeUInt32(((Integer) value).intValue());
				break;
			case 13:
				if (value instanceof ProtoEnum) {
					// Enum values may arrive as a ProtoEnum, whose number is written, or as a
					// plain Integer.
					writer.writeVarint32(((ProtoEnum) value).number);
				} else {
					writer.writeVarint32(((Integer) value).intValue());
				}
				break;
			case 14:
				writer.writeFixed32(((Integer) value).intValue());
				break;
			case 15:
				writer.writeFixed64(((Long) value).longValue());
				break;
			case 16:
				// ZigZag encoding
				int intValue = ((Integer) value).intValue();
				// Example: -1 gives (-1 >> 31) ^ (-1 << 1) = -1 ^ -2 = 1, and 1 gives 0 ^ 2 = 2,
				// so small magnitudes of either sign stay small.
				writer.writeUInt32(intValue >> 31 ^ intValue << 1);
				break;
			case 17:
				long longValue = ((Long) value).longValue();
				// The same mapping for 64-bit values, with an arithmetic shift by 63 spreading the
				// sign across all bits.
				writer.writeVarint64(longValue >> 63 ^ longValue << 1);
				break;
			default:
				return;
			}
		}
	}

	/**
	 * Freezes nested GeneratedMessageBase values before wrapping the map's overflow maps as
	 * unmodifiable.
	 */
	public final void makeImmutable() {
		if (this.frozen) {
			return;
		}
		SmallSortedMap map = this.fields;
		int size = map.entryList.size();

		// Only entries in the array part are visited here, not the overflow part.
		for (int i = 0; i < size; ++i) {
			Map.Entry entry = map.getEntry(i);
			if (entry.getValue() instanceof GeneratedMessageBase) {
				((GeneratedMessageBase) entry.getValue()).makeImmutable();
			}
		}

		// While the map is still mutable, any entry in the array part or the overflow part leads
		// to ThrowingHelpers.throwClassCast followed by a return. The wrapping below is therefore
		// reached only when the mutable map is empty.
		if (!map.immutable) {
			if (map.entryList.size() > 0) {
				map.getEntry(0).getKey().getClass();
				ThrowingHelpers.throwClassCast();
				return;
			}

			Iterator iterator = map.overflowEntrySet().iterator();
			if (iterator.hasNext()) {
				((Map.Entry) iterator.next()).getKey().getClass();
				ThrowingHelpers.throwClassCast();
				return;
			}
		}

		if (!map.immutable) {
			// An empty overflow map is swapped for Collections.EMPTY_MAP and any other is wrapped
			// in an unmodifiable view. The immutable flag makes this happen only once.
			map.overflowMap = map.overflowMap.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(map.overflowMap);
			map.descendingOverflowMap = map.descendingOverflowMap.isEmpty()
					? Collections.EMPTY_MAP
					: Collections.unmodifiableMap(map.descendingOverflowMap);
			map.immutable = true;
		}
		// frozen is set even when the map was already immutable, so later calls return at the
		// first check.
		this.frozen = true;
	}

	@Override
	public final Object clone() {
		// Returns a fresh empty instance only when the source has no entries. Otherwise a null
		// first key throws NullPointerException and any other key goes to throwClassCast.
		MessageFields copy = new MessageFields();
		SmallSortedMap map = this.fields;
		if (map.entryList.size() <= 0) {
			Iterator iterator = map.overflowEntrySet().iterator();
			if (!iterator.hasNext()) {
				return copy;
			}
			Map.Entry entry = (Map.Entry) iterator.next();
			if (entry.getKey() == null) {
				entry.getValue();
				throw new NullPointerException();
			}
			ThrowingHelpers.throwClassCast();
			return null;
		}
		Map.Entry entry = map.getEntry(0);
		if (entry.getKey() == null) {
			entry.getValue();
			throw new NullPointerException();
		}
		ThrowingHelpers.throwClassCast();
		return null;
	}

	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (!(object instanceof MessageFields)) {
			return false;
		} else {
			MessageFields other = (MessageFields) object;
			// Equality depends only on the field map; the frozen flag is ignored, which keeps it
			// consistent with hashCode.
			return this.fields.equals(other.fields);
		}
	}

	@Override
	public final int hashCode() {
		return this.fields.hashCode();
	}

	static {
		EMPTY_FLAG = 0;
		new MessageFields(0);
	}
}
