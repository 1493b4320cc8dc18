package unnamed;

/**
 * What attributing the launcher's host views to saved widgets did (AppUtilsKt.matchHostsToWidgets):
 * whether a saved position changed, how many host views it could not attribute (a marker pass is
 * then needed), and how many of the attributed ones were resized.
 */
public final class CaptureState {
    public boolean changed;
    public int pendingCount;
    public int resizedCount;
}
