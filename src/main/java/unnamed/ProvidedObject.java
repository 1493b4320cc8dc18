package unnamed;

/**
 * The object that EventRouter's supplier role (SystemServiceSource.get) hands out, a new one on
 * each call; its library can't be told, and no member of it is used.
 */
public final class ProvidedObject {
}
