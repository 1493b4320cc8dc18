package unnamed;

/**
 * Provides an identity of this app installation (OneSignal's install-id service).
 */
public interface IdentityProvider {
}
