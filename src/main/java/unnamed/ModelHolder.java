/*
 * Holds one ItemSource reference, fixed at construction.
 */
package unnamed;

public final class ModelHolder {
    public final ItemSource model;

    public ModelHolder(ItemSource model) {
        this.model = model;
    }
}
