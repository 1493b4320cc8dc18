package unnamed;

/** Something that a click toggles ({@link ViewClickDispatcher} kind 18). */
public interface ToggleHandler {
    void toggle();
}
