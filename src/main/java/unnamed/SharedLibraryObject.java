package unnamed;

/**
 * An R8-obfuscated library type of which only its shared objects KindZeroSharedHolder.a and KindFiveSharedHolder.a are seen: a
 * default-value lambda (DefaultValueFactory) reads them so that their classes are initialised.
 */
public class SharedLibraryObject {
}
