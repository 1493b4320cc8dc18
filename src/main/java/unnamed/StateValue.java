package unnamed;

/** The state a {@link StateProvider} supplies. */
public final class StateValue {
}
