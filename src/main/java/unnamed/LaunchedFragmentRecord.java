package unnamed;

/**
 * Fragment's LaunchedFragmentInfo, as the result callbacks see it: the who of the fragment that
 * launched an activity or intent sender for a result, and its request code.
 */
public final class LaunchedFragmentRecord {
    public final String who;
    public final int requestCode;

    public LaunchedFragmentRecord(String who, int requestCode) {
        this.who = who;
        this.requestCode = requestCode;
    }
}
