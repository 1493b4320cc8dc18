package unnamed;

/**
 * An R8-obfuscated library object that DefaultValueFactory kind 4 makes as its default value;
 * nothing here uses more of it.
 */
public final class OpaqueDefaultValue {
}
