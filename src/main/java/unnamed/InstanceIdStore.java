package unnamed;

/**
 * Firebase Messaging's view of the app and of Play services on the device (its Metadata), which
 * the topics subscriber asks for the ids its requests carry.
 */
public interface InstanceIdStore {
}
