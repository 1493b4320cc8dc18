/*
 * A value object around one energy amount: equals, hashCode and toString all come from
 * totalCalories. Two goals with equal energy values are equal, and a null totalCalories makes
 * equals and hashCode throw NullPointerException.
 */
package unnamed;

public final class TotalCaloriesBurnedGoal extends ResultUtils {
    public final EnergyValue totalCalories;

    public TotalCaloriesBurnedGoal(EnergyValue energyValue) {
        this.totalCalories = energyValue;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because the class is final, this check admits only other goals of this exact type.
        if (!(obj instanceof TotalCaloriesBurnedGoal)) {
            return false;
        }
        EnergyValue otherCalories = ((TotalCaloriesBurnedGoal) obj).totalCalories;
        return this.totalCalories.equals(otherCalories);
    }

    @Override
    public final int hashCode() {
        return this.totalCalories.hashCode();
    }

    @Override
    public final String toString() {
        return "TotalCaloriesBurnedGoal(totalCalories=" + this.totalCalories + ")";
    }
}
