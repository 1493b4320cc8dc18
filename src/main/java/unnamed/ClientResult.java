package unnamed;

/** A result computed for a client ({@link ConstantResult}). */
public interface ClientResult {
    Object r(ResultClient client);
}
