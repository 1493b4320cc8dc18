package unnamed;

/**
 * The full-size request of a LinkedRequestPair (Glide's Request).
 */
public interface Request extends Request2 {
}
