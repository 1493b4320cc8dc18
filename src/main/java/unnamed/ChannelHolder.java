package unnamed;

/**
 * One holder standing for several small library objects that each keep one value (R8 merged
 * them); DispatchingExecutor's kind 2 keeps the Handler it posts to in value.
 */
public class ChannelHolder {
    public final Object value;

    public ChannelHolder(Object value) {
        this.value = value;
    }
}
