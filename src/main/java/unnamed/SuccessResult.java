/*
 * Represents a success result whose output data is always the empty Data, with equality based on
 * class and output data.
 */
package unnamed;

import androidx.work.Data;

public final class SuccessResult extends RetryBase {
    public final Data outputData;

    public SuccessResult() {
        this.outputData = Data.EMPTY;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || SuccessResult.class != other.getClass()) {
            return false;
        }
        return this.outputData.equals(((SuccessResult) other).outputData);
    }

    @Override
    public final int hashCode() {
        // Mixes the class name hash with the data hash, so all instances hash alike, since their
        // data is always Data.EMPTY.
        return (SuccessResult.class.getName().hashCode() * 31) + this.outputData.hashCode();
    }

    @Override
    public final String toString() {
        return "Success {mOutputData=" + this.outputData + "}";
    }
}
