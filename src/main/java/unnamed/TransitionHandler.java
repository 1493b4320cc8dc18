package unnamed;

/** Decides how a transition that has begun goes on; info describes it. */
public interface TransitionHandler {
    void handle(TransitionState state, TransitionInfo info);
}
