package unnamed;

/** A result computed for a client ({@link ConstantResult}). */
public interface o80 {
    Object r(gc client);
}
