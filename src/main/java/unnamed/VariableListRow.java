/*
 * Solver row that keeps a list of variables and ranks them by their nine-entry dualValues vectors,
 * with index 8 most significant. getPivotCandidate picks the lexicographically smallest vector
 * whose leading nonzero entry is negative. updateFromRow substitutes another row's variable by
 * scaling that variable's vector into each entry's vector. addVariable and removeVariable keep the
 * list ordered and the variables' inPivot flags current. tempRow is shared scratch state,
 * repointed at each variable before it is read or printed.
 */
package unnamed;

import java.util.Arrays;

public final class VariableListRow extends RowBase {
    public int size;
    /**
     * Scratch array for re-sorting; it is regrown to twice the length of variables whenever
     * variables doubles.
     */
    public SolverVariable[] sortBuffer;
    public ImmutableStringList tempRow;
    public SolverVariable[] variables;

    public VariableListRow(RowCache cache) {
        super(cache);
    }

    /**
     * Scans the variables not marked in excluded (indexed by variable id). The first accepted
     * candidate must have a negative leading nonzero entry, and each later one must compare
     * strictly smaller from index 8 downward. Example: two vectors that are zero at 8 with -2 and
     * -5 at index 7 give the -5 variable. Ties and all-zero vectors never replace the current
     * best.
     */
    @Override // unnamed.RowBase
    public final SolverVariable getPivotCandidate(boolean[] excluded) {
        int best = -1;
        outer:
        for (int index = 0; index < this.size; index++) {
            SolverVariable[] solverVariableArr = this.variables;
            SolverVariable solverVariable = solverVariableArr[index];
            if (!excluded[solverVariable.id]) {
                ImmutableStringList immutableStringList = this.tempRow;
                immutableStringList.value = solverVariable;
                // Comparison starts at index 8, the most significant entry, and moves toward 0.
                int strength = 8;
                if (best == -1) {
                    // first candidate needs a negative leading strength
                    while (true) {
                        if (strength < 0) {
                            continue outer;
                        }
                        float candidateValue = ((SolverVariable) immutableStringList.value).dualValues[strength];
                        if (candidateValue > 0.0f) {
                            continue outer;
                        }
                        if (candidateValue < 0.0f) {
                            break;
                        }
                        strength--;
                    }
                } else {
                    // later candidates must be strictly smaller than the current best
                    SolverVariable bestVariable = solverVariableArr[best];
                    while (true) {
                        if (strength >= 0) {
                            float bestValue = bestVariable.dualValues[strength];
                            float candidateValue = ((SolverVariable) immutableStringList.value).dualValues[strength];
                            if (candidateValue == bestValue) {
                                strength--;
                                continue;
                            }
                            if (candidateValue < bestValue) {
                                break;
                            }
                        }
                        continue outer;
                    }
                }
                best = index;
            }
        }
        // Returns null when no variable passes, including an empty row.
        if (best == -1) {
            return null;
        }
        return this.variables[best];
    }

    @Override // unnamed.RowBase
    public final boolean isEmpty() {
        return this.size == 0;
    }

    /**
     * Substitutes the source row: its variable's vector is multiplied by each entry's coefficient.
     * For a variable not yet in a row it overwrites the entry's vector and adds the variable;
     * otherwise it accumulates, and the variable is removed if every entry cancels. Products below
     * 0.0001 in magnitude become 0; e.g. 0.5 times 0.0001 gives 0.00005, which is flushed. Finally
     * the source variable itself is removed.
     */
    @Override // unnamed.RowBase
    public final void updateFromRow(SolverPass solverPass, RowBase rowBase, boolean z) {
        SolverVariable solverVariable = rowBase.variable;
        if (solverVariable == null) {
            return;
        }
        float[] rowValues = solverVariable.dualValues;
        HashHolder vars = rowBase.entries;
        int count = vars.getCurrentSize();
        for (int i = 0; i < count; i++) {
            SolverVariable entryVariable = vars.getVariable(i);
            float entryValue = vars.getValue(i);
            ImmutableStringList immutableStringList = this.tempRow;
            immutableStringList.value = entryVariable;
            boolean allZero = true;
            // inPivot is set by addVariable and cleared by removeVariable, so it decides between
            // overwriting and accumulating.
            if (!entryVariable.inPivot) {
                int strength = 0;
                while (true) {
                    float rowValue = rowValues[strength];
                    if (rowValue != 0.0f) {
                        float product = rowValue * entryValue;
                        if (Math.abs(product) < 0.0001f) {
                            product = 0.0f;
                        }
                        ((SolverVariable) immutableStringList.value).dualValues[strength] = product;
                    } else {
                        ((SolverVariable) immutableStringList.value).dualValues[strength] = 0.0f;
                    }
                    int nextStrength = strength + 1;
                    if (nextStrength >= 9) {
                        break;
                    } else {
                        strength = nextStrength;
                    }
                }
                addVariable(entryVariable);
            } else {
                int strength = 0;
                while (true) {
                    int nextStrength = strength + 1;
                    float[] entryValues = ((SolverVariable) immutableStringList.value).dualValues;
                    entryValues[strength] = (rowValues[strength] * entryValue) + entryValues[strength];
                    if (Math.abs(entryValues[strength]) < 0.0001f) {
                        ((SolverVariable) immutableStringList.value).dualValues[strength] = 0.0f;
                    } else {
                        allZero = false;
                    }
                    if (nextStrength >= 9) {
                        break;
                    } else {
                        strength = nextStrength;
                    }
                }
                if (allZero) {
                    ((VariableListRow) immutableStringList.owner).removeVariable((SolverVariable) immutableStringList.value);
                }
            }
            // The constant grows by the entry coefficient times the source row's constant once for
            // each entry.
            this.constant = this.constant + (entryValue * rowBase.constant);
        }
        removeVariable(solverVariable);
    }

    /**
     * Appends the variable, doubling the array when full, then re-sorts with ValueComparator(18)
     * only when the new id is below its predecessor's; an in-order append skips the sort.
     */
    public final void addVariable(SolverVariable solverVariable) {
        int i = this.size + 1;
        SolverVariable[] solverVariableArr = this.variables;
        if (i > solverVariableArr.length) {
            SolverVariable[] solverVariableArrCopyOf = Arrays.copyOf(solverVariableArr, solverVariableArr.length * 2);
            this.variables = solverVariableArrCopyOf;
            this.sortBuffer = Arrays.copyOf(solverVariableArrCopyOf, solverVariableArrCopyOf.length * 2);
        }
        SolverVariable[] solverVariableArr2 = this.variables;
        int i2 = this.size;
        solverVariableArr2[i2] = solverVariable;
        int i3 = i2 + 1;
        this.size = i3;
        if (i3 > 1) {
            int i4 = 0;
            if (solverVariableArr2[i3 - 2].id > solverVariable.id) {
                int i5 = 0;
                int i6;
                while (true) {
                    i6 = this.size;
                    if (i5 >= i6) {
                        break;
                    }
                    this.sortBuffer[i5] = this.variables[i5];
                    i5++;
                }
                Arrays.sort(this.sortBuffer, 0, i6, new ValueComparator(18));
                while (i4 < this.size) {
                    this.variables[i4] = this.sortBuffer[i4];
                    i4++;
                }
            }
        }
        // Marks the variable as held and registers this row with it; removeVariable undoes the
        // flag.
        solverVariable.inPivot = true;
        solverVariable.addConstraint(this);
    }

    /**
     * Identity search followed by a left shift; a variable that is not present leaves both the
     * list and its inPivot flag untouched.
     */
    public final void removeVariable(SolverVariable solverVariable) {
        int i = 0;
        while (i < this.size) {
            if (this.variables[i] == solverVariable) {
                int i2 = i;
                while (true) {
                    int i3 = this.size;
                    if (i2 < i3 - 1) {
                        SolverVariable[] solverVariableArr = this.variables;
                        int i4 = i2 + 1;
                        solverVariableArr[i2] = solverVariableArr[i4];
                        i2 = i4;
                    } else {
                        this.size = i3 - 1;
                        solverVariable.inPivot = false;
                        return;
                    }
                }
            } else {
                i++;
            }
        }
    }

    /**
     * Prints the constant followed by each variable, formatted through tempRow, which is left
     * pointing at the last variable.
     */
    @Override
    public final String toString() {
        ImmutableStringList immutableStringList = this.tempRow;
        String str = " goal -> (" + this.constant + ") : ";
        for (int i = 0; i < this.size; i++) {
            immutableStringList.value = this.variables[i];
            str = str + immutableStringList + " ";
        }
        return str;
    }
}
