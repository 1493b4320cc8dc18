package unnamed;

/**
 * Renders the app's Compose content; INSTANCE is the shared renderer.
 */
public final class ComposeRenderer {
    public static final ComposeRenderer INSTANCE = new ComposeRenderer();

    private ComposeRenderer() {
    }
}
