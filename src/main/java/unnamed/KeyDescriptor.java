package unnamed;

/** Describes a key whose value is missing ({@link MissingValueException}). */
public final class KeyDescriptor {
}
