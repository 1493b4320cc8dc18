package unnamed;

/** A state holding a value (Compose State, as derived state implements it). */
public interface ValueHolder2 {
    Object getValue();
}
