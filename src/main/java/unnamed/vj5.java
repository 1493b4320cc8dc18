package unnamed;

/** Abstract base of an object wrapper, with or without a parent ({@link ObjectWrapperBase}). */
public abstract class vj5 {
    public final nk5 parent;

    public vj5() {
        this.parent = null;
    }

    public vj5(nk5 parent) {
        this.parent = parent;
    }
}
