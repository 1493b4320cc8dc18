package unnamed;

/**
 * A setter of a view's per-layer progress, called from frame callbacks: applyValue gives the layer
 * with the given id its value; target is the view it sets.
 */
public abstract class ChoreographerHolder {
    public final Object target;

    public ChoreographerHolder(Object target) {
        this.target = target;
    }

    public abstract void applyValue(int id, float value);
}
