/*
 * A result value whose output data is always DataMap.EMPTY, set once in the constructor. Equality
 * and hashing look only at the exact class and that map, so any two instances compare equal and
 * share one hash.
 */
package unnamed;

public final class FailureResult extends RetryBase {

    public final DataMap mOutputData;

    public FailureResult() {
        super();
        this.mOutputData = DataMap.EMPTY;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || FailureResult.class != o.getClass()) {
            return false;
        }
        return this.mOutputData.equals(((FailureResult) o).mOutputData);
    }

    @Override
    public final int hashCode() {
        // The class name's hash is mixed in, so an unrelated type holding the same map gets a
        // different hash.
        return (FailureResult.class.getName().hashCode() * 31) + this.mOutputData.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure {mOutputData=" + this.mOutputData + "}";
    }
}
