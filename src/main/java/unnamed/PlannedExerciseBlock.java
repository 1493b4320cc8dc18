/*
 * Value type for a repeated block of exercise steps with an optional description. Equality and
 * hashing cover all three fields.
 */
package unnamed;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class PlannedExerciseBlock {
    public final String description;
    public final int repetitions;
    public final ArrayList steps;

    public PlannedExerciseBlock(int repetitions, String description, ArrayList steps) {
        this.repetitions = repetitions;
        this.steps = steps;
        this.description = description;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof PlannedExerciseBlock) {
            PlannedExerciseBlock plannedExerciseBlock = (PlannedExerciseBlock) other;
            // A null description equals only another null. Steps are compared element by element
            // through ArrayList.equals.
            if (this.repetitions == plannedExerciseBlock.repetitions && Intrinsics.areEqual(this.description, plannedExerciseBlock.description) && this.steps.equals(plannedExerciseBlock.steps)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i = this.repetitions * 31;
        String description = this.description;
        // Computes (repetitions*31 + descriptionHash)*31 + stepsHash, with a null description
        // counting as 0. Example: 3 repetitions, null description and empty steps give (93+0)*31 +
        // 1 = 2884.
        return this.steps.hashCode() + ((i + (description != null ? description.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "PlannedExerciseBlock(repetitions=" + this.repetitions + ", description=" + this.description + ", steps=" + this.steps + ")";
    }
}
