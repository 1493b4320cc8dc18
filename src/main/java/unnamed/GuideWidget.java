package unnamed;

/**
 * A guideline of ConstraintLayout's solver (its Guideline): a line at relativeBegin from the
 * parent's start, relativeEnd from its end (-1 when unset), or else at relativePercent of it;
 * orientation 1 is a vertical line (placed along x).
 */
public class GuideWidget extends LayoutWidget {
    public float relativePercent = -1.0f;
    public int relativeBegin = -1;
    public int relativeEnd = -1;
    public int orientation;
}
