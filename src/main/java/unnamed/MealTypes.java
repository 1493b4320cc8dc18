package unnamed;

import java.util.Map;

public abstract class MealTypes {
    /**
     * Maps meal names to codes 0 to 4, with "unknown" as 0.
     */
    public static final Map MEAL_TYPES = OptionalUtils.mapOf(new Pair[]{
            new Pair("unknown", 0),
            new Pair("breakfast", 1),
            new Pair("lunch", 2),
            new Pair("dinner", 3),
            new Pair("snack", 4)
    });

    static {
        AppUtilsKt.invertMap(MEAL_TYPES);
    }
}
