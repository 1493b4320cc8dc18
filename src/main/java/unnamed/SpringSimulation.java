package unnamed;

/**
 * The physics of a spring (Compose SpringSimulation, obfuscated): a is the final position, b the
 * natural frequency (the square root of the stiffness) and c the damping ratio.
 */
public final class SpringSimulation {
    public float a;
    public double b;
    public float c;
}
