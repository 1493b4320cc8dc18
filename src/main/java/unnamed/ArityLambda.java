/*
 * Adapts a two-argument call into DatabaseQueries.applyTransforms, casting the first argument to
 * PlacementHelper and the second to a float, and passing the stored transforms plus a boolean
 * chosen by mode.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class ArityLambda extends LambdaBase implements Function2 {
    public final int mode;
    public final IndexedAction[] transforms;

    public ArityLambda(IndexedAction[] indexedActions, int i) {
        // Arity 2 matches the two-argument invoke of Function2.
        super(2);
        mode = i;
        transforms = indexedActions;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Mode 0 passes true, any other mode passes false
        switch (mode) {
            case 0:
                // The second argument must be a Number, such as an Integer or Float, or the cast
                // throws ClassCastException.
                return DatabaseQueries.applyTransforms((PlacementHelper) obj, true, transforms, ((Number) obj2).floatValue());
            default:
                return DatabaseQueries.applyTransforms((PlacementHelper) obj, false, transforms, ((Number) obj2).floatValue());
        }
    }
}
