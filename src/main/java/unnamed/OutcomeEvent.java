/*
 * Immutable value for an outcome event: its attribution type, the notification ids it is
 * attributed to, its name, timestamp, session time and weight. equals and hashCode cover all six
 * fields. Companion.fromEvent derives the attribution from OutcomeEventParams. A non-empty direct
 * id array wins, then a non-empty indirect array. If neither applies, the event is UNATTRIBUTED
 * with null ids.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import com.onesignal.session.internal.influence.InfluenceType;
import org.json.JSONArray;

public final class OutcomeEvent {

    public static final Companion COMPANION = new Companion(null);
    public final InfluenceType session;
    public final JSONArray notificationIds;
    public final String name;
    public final long timestamp;
    public final long sessionTime;
    public final float weight;

    public OutcomeEvent(InfluenceType session, JSONArray notificationIds, String name, long timestamp, long sessionTime, float weight) {
        // The getClass calls throw NullPointerException for a null session or name before any
        // field is set. notificationIds may be null.
        session.getClass();
        name.getClass();
        this.session = session;
        this.notificationIds = notificationIds;
        this.name = name;
        this.timestamp = timestamp;
        this.sessionTime = sessionTime;
        this.weight = weight;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && OutcomeEvent.class.equals(other.getClass())) {
            OutcomeEvent that = (OutcomeEvent) other;
            if (this.session != that.session) {
                return false;
            } else if (!Intrinsics.areEqual(this.notificationIds, that.notificationIds)) {
                return false;
            } else if (!this.name.equals(that.name)) {
                return false;
            } else if (this.timestamp != that.timestamp) {
                return false;
            } else if (this.sessionTime != that.sessionTime) {
                return false;
            } else {
                return this.weight == that.weight;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // timestamp and sessionTime are boxed to Long so their hashes come from Long.hashCode.
        Object[] values = new Object[]{this.session, this.notificationIds, this.name, this.timestamp, this.sessionTime, Float.valueOf(this.weight)};
        int result = 1;

        for (int index = 0; index < 6; ++index) {
            Object element = values[index];
            int shifted = result * 31;
            int elementHash = element != null ? element.hashCode() : 0;
            // This is the standard 31-based fold. For example, two elements hashing to 5 and 7
            // give (31 * 1 + 5) * 31 + 7 = 1123. A null element contributes 0.
            result = shifted + elementHash;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("OutcomeEvent{session=");
        builder.append(this.session);
        builder.append(", notificationIds=");
        builder.append(this.notificationIds);
        builder.append(", name='");
        builder.append(this.name);
        builder.append("', timestamp=");
        builder.append(this.timestamp);
        builder.append(", sessionTime=");
        builder.append(this.sessionTime);
        builder.append(", weight=");
        return FormatUtils.appendAndClose(builder, this.weight, '}');
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** Builds an event attributed to the direct or indirect notifications of the given parameters. */
        public static OutcomeEvent fromEvent(OutcomeEventParams outcome) {
            outcome.getClass();
            // These defaults are returned when outcomeSource is null or both id arrays are missing
            // or empty.
            InfluenceType session1 = InfluenceType.UNATTRIBUTED;
            JSONArray ids = null;
            OutcomeSourceInfo source = outcome.outcomeSource;
            if (source != null) {
                OutcomeSourceIds directBody = source.a;
                if (directBody != null && directBody.a != null) {
                    directBody.getClass();
                    JSONArray directIds = directBody.a;
                    directIds.getClass();
                    // The direct branch returns at once, so direct ids take precedence even when
                    // indirect ids also exist. An empty direct array does not count; for example,
                    // direct [] with indirect ["a"] yields INDIRECT.
                    if (directIds.length() > 0) {
                        session1 = InfluenceType.DIRECT;
                        OutcomeSourceIds directBodyFallback = source.a;
                        directBodyFallback.getClass();
                        ids = directBodyFallback.a;
                        return new OutcomeEvent(session1, ids, outcome.outcomeId, outcome.timestamp, outcome.sessionTime, outcome.weight);
                    }
                }

                OutcomeSourceIds indirectBody = source.b;
                if (indirectBody != null && indirectBody.a != null) {
                    indirectBody.getClass();
                    JSONArray indirectIds = indirectBody.a;
                    indirectIds.getClass();
                    // INDIRECT is used only when its array has at least one id; an empty indirect
                    // array leaves the event unattributed.
                    if (indirectIds.length() > 0) {
                        session1 = InfluenceType.INDIRECT;
                        OutcomeSourceIds indirectBodyFallback = source.b;
                        indirectBodyFallback.getClass();
                        ids = indirectBodyFallback.a;
                    }
                }
            }

            return new OutcomeEvent(session1, ids, outcome.outcomeId, outcome.timestamp, outcome.sessionTime, outcome.weight);
        }
    }
}
