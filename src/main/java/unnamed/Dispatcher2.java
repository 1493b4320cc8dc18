package unnamed;

/**
 * One class standing for several small shared objects, told apart by kind.
 */
public final class Dispatcher2 {
    public final int kind;

    public Dispatcher2(int kind) {
        this.kind = kind;
    }

    // Kind 5: datatransport's TransportContext builder (TransportContext.defaultBuilder), whose
    // priority starts at DEFAULT; the flag is the second argument it is made with.
    public boolean flag;
    public com.google.android.datatransport.Priority priority;

    public Dispatcher2(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
