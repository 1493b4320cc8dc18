/*
 * A four-argument function that sets a ViewStructure's dimensions from left, top, right and bottom
 * numbers. It passes zero scroll and takes width and height as differences; (10, 20, 110, 70)
 * gives 100 by 50 at (10, 20).
 */
package unnamed;

import android.view.ViewStructure;
import kotlin.Unit;

public final class SetDimensFunction extends LambdaBase implements QuadFunction {
    public final ViewStructure structure;

    public SetDimensFunction(ViewStructure structure) {
        super(4);
        this.structure = structure;
    }

    @Override
    public final Object combine(Object p1, Object p2, Object p3, Object p4) {
        int left = ((Number) p1).intValue();
        int top = ((Number) p2).intValue();
        int right = ((Number) p3).intValue();
        int bottom = ((Number) p4).intValue();
        this.structure.setDimens(left, top, 0, 0, right - left, bottom - top);
        return Unit.INSTANCE;
    }
}
