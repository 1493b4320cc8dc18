package unnamed;

/**
 * A guideline of the ConstraintLayout solver: a widget without size that other widgets' anchors
 * connect to.
 */
public class Guideline extends ConstraintWidget {
}
