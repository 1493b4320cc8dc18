package unnamed;

/**
 * Where an outcome came from (OneSignal's outcome source): the direct and the indirect
 * notifications or in-app messages that led to it, either of which may be null.
 */
public final class OutcomeSourceInfo {
    public OutcomeSourceIds a;
    public OutcomeSourceIds b;

    public OutcomeSourceInfo(OutcomeSourceIds directBody, OutcomeSourceIds indirectBody) {
        this.a = directBody;
        this.b = indirectBody;
    }

    @Override
    public String toString() {
        return "OutcomeSource{directBody=" + this.a + ", indirectBody=" + this.b + '}';
    }
}
