/*
 * Immutable value wrapping a non-null name; equality, hash code and the Encoding{name="..."}
 * string all derive only from that name.
 */
package unnamed;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        if (name == null) {
            ThrowingHelpers.throwNullPointer("name is null");
            // Ends the branch so the compiler treats the final field as assigned; if the helper
            // returns, throw null raises NullPointerException itself.
            throw null;
        }
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Encoding)) return false;
        String otherName = ((Encoding) obj).name;
        return this.name.equals(otherName);
    }

    @Override
    public final int hashCode() {
        // Equal names give equal hashes, which keeps hashCode consistent with equals.
        return name.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        return WidgetHelper.concatBuilderStrings(new StringBuilder("Encoding{name=\""), name, "\"}");
    }
}
