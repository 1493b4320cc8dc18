package unnamed;

/** An entry that an {@link EntryProvider} hands out by index. */
public final class d31 {
}
