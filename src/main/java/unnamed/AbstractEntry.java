package unnamed;

/** Abstract base of an entry type ({@link AbstractEntryBase}); it declares nothing itself. */
public abstract class AbstractEntry {
}
