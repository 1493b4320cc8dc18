package unnamed;

/** A transition in progress; complete() ends it at once. */
public class TransitionState {
    public boolean completed;

    public void complete() {
        completed = true;
    }
}
