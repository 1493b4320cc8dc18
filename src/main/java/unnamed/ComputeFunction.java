package unnamed;

import com.renroza.liquidglass.widgets.helper.StableHostPosition;

import java.util.function.Function;

/**
 * Map.computeIfAbsent factories; kind picks what is made. Kind 13: a new StableHostPosition for a
 * widget id (WidgetPlacementTracker.matchWidgetToTouch).
 */
public final class ComputeFunction implements Function {
    public final int kind;

    public ComputeFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object key) {
        switch (kind) {
            case 13:
                return new StableHostPosition();
            default:
                throw new IllegalStateException("ComputeFunction kind " + kind + " has no case");
        }
    }
}
