package unnamed;

import java.util.Comparator;

/**
 * Orders used by several lists; kind picks the element type and the order. Each owner adds its
 * own case.
 */
public final class ValueComparator implements Comparator<Object> {
    public final int kind;

    public ValueComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 8:
                // Clock app picker rows, by name.
                return ((AppInfo2) a).appName.compareToIgnoreCase(((AppInfo2) b).appName);
            case 11:
                // Calendar app picker rows, by name.
                return ((AppInfo) a).name.compareToIgnoreCase(((AppInfo) b).name);
            case 18:
                // ConstraintLayout solver variables, by id.
                return ((SolverVariable) a).id - ((SolverVariable) b).id;
            case 29:
                // Screen-time top apps, most used first.
                return Long.compare(((AppUsageEntry) b).durationMillis, ((AppUsageEntry) a).durationMillis);
            default:
                throw new IllegalStateException("ValueComparator kind " + kind + " has no case");
        }
    }
}
