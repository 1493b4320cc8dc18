package unnamed;

/**
 * The Health Connect IPC client an operation runs for; client is its service getter, which turns
 * the bound binder into the service interface.
 */
public final class HealthClientHolder {
    public final Object client;

    public HealthClientHolder(Object client) {
        this.client = client;
    }
}
