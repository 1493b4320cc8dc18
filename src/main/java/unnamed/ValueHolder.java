package unnamed;

import java.io.Serializable;

public abstract class ValueHolder implements Serializable {
    public transient int cacheKey;
    public final transient Brush value;

    public ValueHolder(ModifierContext security, Brush brush) {
        security.getClass();
        brush.getClass();
        this.value = brush;
    }

    /**
     * value is transient, so deserialization leaves it null and Brush.DEFAULT is returned instead.
     */
    public final Brush getValue() {
        Brush brush = this.value;
        return brush == null ? Brush.DEFAULT : brush;
    }
}
