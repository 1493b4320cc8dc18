package unnamed;

/** Abstract base of an object wrapper, with or without a parent ({@link ObjectWrapperBase}). */
public abstract class ObjectWrapperRoot {
    public final CompatWindowInsets parent;

    public ObjectWrapperRoot() {
        this.parent = null;
    }

    public ObjectWrapperRoot(CompatWindowInsets parent) {
        this.parent = parent;
    }
}
