package unnamed;

/** What a {@link TransitionHandler} is told about the transition it handles. */
public class TransitionInfo {
}
