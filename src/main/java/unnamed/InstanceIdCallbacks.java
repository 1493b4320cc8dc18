package unnamed;

/**
 * Firebase Messaging's calls to the messaging service in Play services (its GmsRpc), through
 * which the topics subscriber subscribes and unsubscribes.
 */
public interface InstanceIdCallbacks {
}
