package unnamed;

/**
 * The session store that OneSignalAppSession keeps beside the application service; WeakRefCheck
 * clears it once the application context is gone.
 */
public interface ConsentRunner {
    void clear();
}
