package unnamed;

/** Abstract base of an indexed entry ({@link IndexedEntry}); it declares nothing itself. */
public abstract class BaseEntry {
}
