package unnamed;

/**
 * One class standing for several small shared objects, told apart by kind.
 */
public final class Dispatcher2 {
    public final int kind;

    public Dispatcher2(int kind) {
        this.kind = kind;
    }
}
