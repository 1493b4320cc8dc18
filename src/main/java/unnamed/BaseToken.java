package unnamed;

/**
 * A token a result hands out.
 */
public interface BaseToken {
    String getValue();
}
