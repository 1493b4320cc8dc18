/*
 * Mutable record of a label, a millisecond timestamp, a key and a value, with no behaviour.
 */
package unnamed;

public final class KeyedRecord {
	public String label;
    public long timestampMillis;
    public String key;
    public String value;
}
