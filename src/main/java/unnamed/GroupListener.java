package unnamed;

/** Listener of the start and the end of an {@link AnimatorGroup}. */
public interface GroupListener {
    void onStart();

    void onEnd();
}
