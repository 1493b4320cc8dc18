package unnamed;

import android.content.Context;

/**
 * Holds what a component is built from: the context and, for components that need one, a value.
 * kind tells which component it is for (3: the in-app update component).
 */
public final class RuntimeBuilder {
    public Context context;
    public Object value;
    public final int kind;

    public RuntimeBuilder() {
        this.kind = 0;
    }

    public RuntimeBuilder(Context context, int kind) {
        this.context = context;
        this.value = context;
        this.kind = kind;
    }
}
