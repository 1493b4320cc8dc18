package unnamed;

/**
 * The extension handlers of the protobuf runtimes (protobuf's ExtensionSchemas): LITE for the
 * lite runtime the app has; FULL, the full runtime's, is null since that runtime is absent.
 */
public final class ExtensionsHandlers {
    public static final ExtensionHandler LITE = new ExtensionHandler();
    public static final ExtensionHandler FULL = null;

    private ExtensionsHandlers() {
    }
}
