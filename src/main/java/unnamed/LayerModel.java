package unnamed;

/**
 * The model of one layer of a Lottie composition (its Layer) as the composition prints it.
 */
public final class LayerModel {
    public final String name;

    public LayerModel(String name) {
        this.name = name;
    }

    /** The layer's name on a line of its own, after prefix. */
    public String describe(String prefix) {
        return prefix + name + "\n";
    }
}
