/*
 * Lists three file formats, each holding its dot-prefixed extension, which toString returns in
 * place of the constant name.
 */
package unnamed;

public enum FileFormat {
    JSON(".json"),
    ZIP(".zip"),
    GZIP(".gz");

    public final String extension;

    FileFormat(final String representation) {
        this.extension = representation;
    }

    @Override
    public final String toString() {
        return this.extension;
    }
}
