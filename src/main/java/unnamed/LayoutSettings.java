package unnamed;

/** The density a decorated row converts its items' dp offsets with. */
public final class LayoutSettings {
    public float density;

    public LayoutSettings(float density) {
        this.density = density;
    }
}
