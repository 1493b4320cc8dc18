package unnamed;

/**
 * The delegate that DispatchHolder's int constructor builds for every kind it doesn't list,
 * knowing the holder it belongs to; its library can't be told, and nothing else of it is used.
 */
public final class DefaultCallbacks {
    public final DispatchHolder owner;

    public DefaultCallbacks(DispatchHolder owner) {
        this.owner = owner;
    }
}
