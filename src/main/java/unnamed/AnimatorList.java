package unnamed;

/**
 * What CompositeHelper's kind-1 constructor keeps beside its executor, built with kind 0; its
 * library can't be told, and nothing else of it is used.
 */
public final class AnimatorList {
    public final int kind;

    public AnimatorList(int kind) {
        this.kind = kind;
    }
}
