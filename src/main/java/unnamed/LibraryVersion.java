/*
 * Immutable value that pairs a library name with its version. Equality, hashing and the text form
 * all use both fields.
 */
package unnamed;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // A null version fails here at construction. The name is not checked, so a null name only
        // fails later, in equals or hashCode.
        if (version == null) {
            ThrowingHelpers.throwNullPointer("Null version");
            throw null;
        }
        this.version = version;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LibraryVersion) {
            LibraryVersion libraryVersion = (LibraryVersion) obj;
            if (this.libraryName.equals(libraryVersion.libraryName) && this.version.equals(libraryVersion.version)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // The name hash is mixed with a fixed multiplier before the version hash is XOR-ed in, so
        // swapping name and version usually changes the result.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    public final String toString() {
        // Produces text such as LibraryVersion{libraryName=foo, version=bar}.
        return WidgetHelper.concatBuilderStrings(new StringBuilder("LibraryVersion{libraryName=").append(this.libraryName).append(", version="), this.version, "}");
    }
}
