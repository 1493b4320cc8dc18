package unnamed;

/** The instantiators of the protobuf runtimes: the lite one; FULL is null, that runtime is absent. */
public final class Instantiators {
    public static final Instantiator LITE = new Instantiator();
    public static final Instantiator FULL = null;

    private Instantiators() {
    }
}
