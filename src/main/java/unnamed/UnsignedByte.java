/*
 * Wraps a byte read as unsigned. compareTo and toString use value & 255, so (byte) -1 prints 255
 * and sorts after 127. equals and hashCode use the raw byte, which still matches exactly the same
 * values.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class UnsignedByte implements Comparable {
	public final byte value;
	
	public UnsignedByte(byte value) {
		this.value = value;
	}
	
	
	@Override
	public final int compareTo(Object other) {
		byte otherValue = ((UnsignedByte) other).value;
		
		return Intrinsics.compare(this.value & 255, otherValue & 255);
	}
	
	@Override
	public final String toString() {
		return String.valueOf(this.value & 255);
	}
	
	@Override
	public final boolean equals(Object obj) {
		return obj instanceof UnsignedByte && this.value == ((UnsignedByte) obj).value;
	}
	
	@Override
	public final int hashCode() {
		return Byte.hashCode(this.value);
	}
}
