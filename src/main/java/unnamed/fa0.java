package unnamed;

/**
 * An R8-obfuscated library type of which only its shared object od4.a is seen.
 */
public class fa0 {
}
