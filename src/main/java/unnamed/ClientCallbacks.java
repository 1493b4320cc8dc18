package unnamed;

/** What an AssetFileOpener client reports to; the client keeps it as it is. */
public interface ClientCallbacks {
}
