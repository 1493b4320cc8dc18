package unnamed;

/**
 * Fixed version whose code drives ordering, equality and hashing, while toString returns a
 * constant display string.
 */
public final class Version implements Comparable {
	public final int code;
	public static final Version CURRENT = new Version();
	
	public Version() { this.code = 132106; }
	
	@Override
	public final int compareTo(Object obj) {
		Version other = (Version)obj;
		// Forces a NullPointerException on a null argument before the subtraction.
		other.getClass();
		return code - other.code;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if(this == obj) return true;
		Version other;
		if(obj instanceof Version) other = (Version)obj;
		else other = null;
		if(other == null) return false;
		return code == other.code;
	}
	
	@Override
	public final int hashCode() {
		return code;
	}
	
	@Override
	public final String toString() {
		return "2.4.10";
	}
}
