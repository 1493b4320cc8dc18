/*
 * A name/value string pair that sorts case-insensitively by name.
 */
package unnamed;

public final class NamedEntry implements Comparable {
    public String name;
    public String value;

    public NamedEntry(String name, String v) {
        this.name = name;
        this.value = v;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object o) {
        NamedEntry e = (NamedEntry) o;
        // Names differing only in case compare as 0. A null name, or an argument that is not a
        // NamedEntry, throws.
        return this.name.compareToIgnoreCase(e.name);
    }
}
