package unnamed;

/**
 * A row of the ConstraintLayout solver (its ArrayRow): variable = constant + sum of the
 * coefficients in entries times their variables. Subclasses choose how a pivot is picked.
 */
public abstract class RowBase {
    public SolverVariable variable;
    public float constant;
    public final HashHolder entries;
    public final RowCache cache;

    public RowBase(RowCache cache) {
        this.cache = cache;
        this.entries = new HashHolder(this);
    }

    /** The variable to pivot on, skipping the ones marked in avoid; null when there is none. */
    public abstract SolverVariable getPivotCandidate(boolean[] avoid);

    public abstract boolean isEmpty();

    /** Replaces the row's use of rowBase's variable by rowBase's definition. */
    public abstract void updateFromRow(SolverPass system, RowBase rowBase, boolean removeFromDefinition);

    /**
     * Replaces a variable that got a constant value by that value: its coefficient times the
     * value moves into the constant.
     */
    public void updateFromVariable(SolverPass system, SolverVariable fixed, boolean removeFromDefinition) {
        if (fixed == null || !fixed.isConstant) {
            return;
        }
        float coefficient = entries.get(fixed);
        this.constant += fixed.constant * coefficient;
        entries.remove(fixed, removeFromDefinition);
    }
}
