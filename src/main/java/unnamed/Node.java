package unnamed;

/** A node that a {@link StateListener} hears being added or removed. */
public interface Node {
}
