package unnamed;

// AbstractEventHandler.java - An abstract event handler class.
public abstract class AbstractEventHandler {
    /**
     * Starts false; subclasses decide how it is used.
     */
    public boolean enabled = false;

    public abstract void handleEvent(String str, SortedList sortedList);
}
