package unnamed;

/**
 * The push SDK object that {@link SdkInitializer} hands out; {@link SdkCore} is the one
 * implementation.
 */
public interface SdkInstance {
    /** True once initWithContext has finished successfully. */
    boolean isInitialized();
}
