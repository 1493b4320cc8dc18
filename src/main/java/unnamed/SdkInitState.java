package unnamed;

/**
 * Start-up state of the push SDK core ({@link SdkCore#initState}). A core starts NOT_STARTED; the
 * first initWithContext moves it to IN_PROGRESS, then SUCCESS or FAILED.
 */
public enum SdkInitState {
    NOT_STARTED,
    IN_PROGRESS,
    SUCCESS,
    FAILED
}
