package unnamed;

/**
 * Kind of a serial descriptor; one class stands for several small kinds, told apart by kind.
 */
public class SerialKind {
    public final int kind;

    public SerialKind(int kind) {
        this.kind = kind;
    }
}
