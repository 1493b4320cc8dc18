package unnamed;

/** The type that a {@link KeyedEntry} is registered under with its key. */
public final class ChannelType {
}
