package unnamed;

import java.util.Arrays;

/**
 * The variables of one solver row with their coefficients (ArrayRow's variables), in the order
 * they were added.
 */
public final class HashHolder {
    public final RowBase row;
    public SolverVariable[] variables = new SolverVariable[8];
    public float[] values = new float[8];
    public int size;

    public HashHolder(RowBase row) {
        this.row = row;
    }

    public int getCurrentSize() {
        return size;
    }

    public SolverVariable getVariable(int index) {
        return variables[index];
    }

    public float getValue(int index) {
        return values[index];
    }

    /** The coefficient of the variable, 0 when the row does not hold it. */
    public float get(SolverVariable variable) {
        int index = indexOf(variable);
        return index < 0 ? 0.0f : values[index];
    }

    /** Adds value to the variable's coefficient, adding the variable when absent. */
    public void add(SolverVariable variable, float value) {
        int index = indexOf(variable);
        if (index >= 0) {
            values[index] += value;
            return;
        }
        if (size == variables.length) {
            variables = Arrays.copyOf(variables, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        variables[size] = variable;
        values[size] = value;
        size++;
        variable.addRow(row);
    }

    /**
     * Removes the variable and returns its coefficient (0 when absent); with
     * removeFromDefinition the variable also forgets the row.
     */
    public float remove(SolverVariable variable, boolean removeFromDefinition) {
        int index = indexOf(variable);
        if (index < 0) {
            return 0.0f;
        }
        float value = values[index];
        System.arraycopy(variables, index + 1, variables, index, size - index - 1);
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        variables[size] = null;
        if (removeFromDefinition) {
            variable.removeRow(row);
        }
        return value;
    }

    private int indexOf(SolverVariable variable) {
        for (int i = 0; i < size; i++) {
            if (variables[i] == variable) {
                return i;
            }
        }
        return -1;
    }
}
