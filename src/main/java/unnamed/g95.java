package unnamed;

/** Abstract base of a reader type ({@link BaseReader}); it declares nothing itself. */
public abstract class g95 {
}
