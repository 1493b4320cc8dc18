package unnamed;

/** The brush that paints a text foreground, when it is not a plain colour. */
public abstract class ForegroundBrush {
}
