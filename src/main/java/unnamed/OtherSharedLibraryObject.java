package unnamed;

/**
 * An R8-obfuscated library type of which only its shared object DefaultValueInitHolder.a is seen.
 */
public class OtherSharedLibraryObject {
}
