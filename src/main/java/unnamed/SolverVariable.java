/*
 * Tracks one solver variable and the rows that reference it. addRow and removeRow keep a list of
 * rows without duplicates in insertion order, inside a growable array whose live length is
 * constraintCount. setValue and updateRows notify each listed row and then empty the list. reset
 * returns the variable to a blank, reusable state, and variables compare by id.
 */
package unnamed;

import java.util.Arrays;

public final class SolverVariable implements Comparable {

    public int id = -1;
    public int pivotIndex = -1;
    public int usageCount = 0;
    public boolean isConstant = false;
    public float constant = 0.0f;
    public final float[] startMatrix = new float[9];
    public final float[] dualValues = new float[9];
    public boolean inPivot = false;
    /**
     * Only the first constraintCount slots are live. The array starts with 16 slots and doubles
     * when full, so adding a 17th row copies it into 32 slots.
     */
    public RowBase[] constraints = new RowBase[16];
    public int constraintCount = 0;
    public int tempCount = 0;
    public int type;

    public SolverVariable(int type) {
        this.type = type;
    }

    public final void addRow(RowBase row) {
        int i = 0;
        while (true) {
            int count = this.constraintCount;
            RowBase[] rows = this.constraints;
            if (i >= count) {
                // Not present yet: grow the array when full, then append
                if (count >= rows.length) {
                    this.constraints = Arrays.copyOf(rows, rows.length * 2);
                }
                RowBase[] grown = this.constraints;
                int index = this.constraintCount;
                grown[index] = row;
                this.constraintCount = index + 1;
                return;
            }
            // Rows are compared by identity, so adding a row that is already listed does nothing.
            if (rows[i] == row) {
                return;
            } else {
                i++;
            }
        }
    }

    public final void removeRow(RowBase row) {
        int count = this.constraintCount;
        int i = 0;
        while (true) {
            if (i >= count) {
                break;
            }
            // Only the first identical row is removed, and the rows after it keep their order. For
            // example, removing B from [A, B, C] leaves [A, C] with a count of 2. A row that is
            // not listed leaves the list unchanged.
            if (this.constraints[i] == row) {
                // Shift the following rows one slot to the left
                while (i < count - 1) {
                    RowBase[] rows = this.constraints;
                    int next = i + 1;
                    rows[i] = rows[next];
                    i = next;
                }
                this.constraintCount--;
                return;
            }
            i++;
        }
    }

    public final void reset() {
        // The type becomes 5 whatever value the constructor gave, and live row slots are nulled so
        // that the rows are no longer referenced from here.
        this.type = 5;
        this.usageCount = 0;
        this.id = -1;
        this.pivotIndex = -1;
        this.constant = 0.0f;
        this.isConstant = false;
        for (int i = 0; i < this.constraintCount; i++) {
            this.constraints[i] = null;
        }
        this.constraintCount = 0;
        this.tempCount = 0;
        this.inPivot = false;
        Arrays.fill(this.dualValues, 0.0f);
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object other) {
        // Orders by ascending id, so an unassigned id of -1 sorts before any assigned id.
        return this.id - ((SolverVariable) other).id;
    }

    public final void setValue(SolverPass solverPass, float f) {
        this.constant = f;
        this.isConstant = true;
        // The count is read once before the loop, and the list is cleared afterwards, so the
        // variable has no listed rows on return.
        int count = this.constraintCount;
        this.pivotIndex = -1;
        for (int i = 0; i < count; i++) {
            this.constraints[i].updateFromVariable(solverPass, this, false);
        }
        this.constraintCount = 0;
    }

    public final void updateRows(SolverPass solverPass, RowBase rowBase) {
        int count = this.constraintCount;
        for (int i = 0; i < count; i++) {
            // Each listed row is told to absorb rowBase, and the list is then emptied in the same
            // way as in setValue.
            this.constraints[i].updateFromRow(solverPass, rowBase, false);
        }
        this.constraintCount = 0;
    }

    public final String toString() {
        // Prints the bare id, for example "-1" when no id has been assigned.
        return "" + this.id;
    }

    /** Lists a row that uses this variable; the same as addRow. */
    public final void addConstraint(RowBase row) {
        addRow(row);
    }
}
