package unnamed;

/** The marker {@link WrappedValue#SENTINEL}: it stands for no value. */
public final class Sentinel implements Marker {
    @Override
    public String toString() {
        return "SENTINEL";
    }
}
