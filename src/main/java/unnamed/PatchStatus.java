package unnamed;

/**
 * The type of ConfigPatch's optional status setting; nothing reads a member of it.
 */
public final class PatchStatus {
}
