/*
 * Two-argument function object that passes a placement and a numeric fraction, along with its
 * stored stops, to DatabaseQueries.evaluate.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class EffectLambda extends LambdaBase implements Function2 {
    /**
     * Kind 0 passes true as evaluate's flag, and any other kind passes false.
     */
    public final int kind;
    public final IndexedAction[] stops;

    public EffectLambda(IndexedAction[] stops, int kind) {
        super(2);
        this.kind = kind;
        this.stops = stops;
    }

    @Override
    public final Object invoke(Object placement, Object fraction) {
        int kind = this.kind;
        IndexedAction[] stops = this.stops;
        switch (kind) {
            case 0:
                // The fraction may be any Number and is narrowed to float here.
                return DatabaseQueries.evaluate((PlacementHelper) placement, true, stops, ((Number) fraction).floatValue());
            default:
                return DatabaseQueries.evaluate((PlacementHelper) placement, false, stops, ((Number) fraction).floatValue());
        }
    }
}
