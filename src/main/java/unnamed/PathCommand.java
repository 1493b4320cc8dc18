package unnamed;

/**
 * One command of a vector path (Compose PathNode). The constructor takes the Kotlin default mask of
 * (isCurve, isQuad): bit 1 leaves isCurve false, bit 2 leaves isQuad false, and a flag given
 * explicitly by a command is true.
 */
public abstract class PathCommand {
    public final boolean isCurve;
    public final boolean isQuad;

    public PathCommand(int defaults) {
        this.isCurve = (defaults & 1) == 0;
        this.isQuad = (defaults & 2) == 0;
    }
}
