/*
 * Maps meal-type names to integer codes from 0 (unknown) to 4 (snack), then passes the map to
 * invertMap.
 */
package unnamed;

import java.util.Map;

public abstract class MealTypes {
    public static final Map MEAL_TYPES = OptionalUtils.mapOf(new Pair2[]{
            new Pair2("unknown", 0),
            new Pair2("breakfast", 1),
            new Pair2("lunch", 2),
            new Pair2("dinner", 3),
            new Pair2("snack", 4)
    });

    static {
        AppUtilsKt.invertMap(MEAL_TYPES);
    }
}
