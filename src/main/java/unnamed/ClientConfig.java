package unnamed;

/** How an AssetFileOpener client is set up; the client keeps it as it is. */
public interface ClientConfig {
}
