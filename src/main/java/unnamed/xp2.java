package unnamed;

/** A value that writes itself to an {@link ef4} sink, with the description it was made from. */
public abstract class xp2 {
    public final wp2 description;

    public xp2(wp2 description) {
        this.description = description;
    }

    public abstract void c(ef4 sink);
}
