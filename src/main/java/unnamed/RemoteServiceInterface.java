package unnamed;

/**
 * Marker of the remote service interface that BaseZeroConstants' binder stub serves; the stub
 * names it and calls nothing on it.
 */
public interface RemoteServiceInterface {
}
