/*
 * Value holder for one outcome event: identifier, source, weight, session time and timestamp, plus
 * a readable toString for logs.
 */
package unnamed;

public final class OutcomeEventParams {

    public final String outcomeId;

    public final OutcomeSourceInfo outcomeSource;
    public final long sessionTime;
    /**
     * The only mutable field, so the timestamp can be replaced after construction while the other
     * values stay fixed.
     */
    public long timestamp;
    public final float weight;

    public OutcomeEventParams(String outcomeId, OutcomeSourceInfo outcomeSource, float weight, long sessionTime, long timestamp) {
        this.outcomeId = outcomeId;
        this.outcomeSource = outcomeSource;
        this.weight = weight;
        this.sessionTime = sessionTime;
        this.timestamp = timestamp;
    }

    @Override
    public final String toString() {
        return "OutcomeEventParams{outcomeId='" + this.outcomeId + "', outcomeSource=" + this.outcomeSource + ", weight=" + this.weight + ", timestamp=" + this.timestamp + ", sessionTime=" + this.sessionTime + "}";
    }
}
