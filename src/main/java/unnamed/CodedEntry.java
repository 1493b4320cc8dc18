/*
 * A StreamWriter whose format version is always the code fixed at construction.
 */
package unnamed;

public abstract class CodedEntry extends StreamWriter {
    public final int code;

    public CodedEntry(int code) {
        this.code = code;
    }

    @Override
    public final int getFormatVersion() {
        return this.code;
    }
}
