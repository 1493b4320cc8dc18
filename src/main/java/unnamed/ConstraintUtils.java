package unnamed;

/**
 * Static helpers of several libraries (Glide, OpenTelemetry, ConstraintLayout, Compose,
 * kotlinx.coroutines) that R8 merged into one class.
 */
public class ConstraintUtils {

    /** value itself; a null value is an error with the given message. */
    public static <T> T requireNonNull(String message, T value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * As an instance, the callback of an asynchronous font load (ResourcesCompat.FontCallback,
     * whose results are posted to the caller's handler): applyTypeface takes the loaded typeface,
     * update the reason the load failed (a FontsContractCompat FAIL_REASON code); either one
     * resolves the load.
     */
    public android.graphics.Typeface typeface;
    public int failureReason;
    public boolean resolved;

    public void applyTypeface(android.graphics.Typeface typeface) {
        this.typeface = typeface;
        this.resolved = true;
    }

    public void update(int reason) {
        this.failureReason = reason;
        this.resolved = true;
    }

    /** One pixel per dp, font scale 1 (Compose Density(1f)). */
    public static Request3 defaultDensity() {
        return AbstractClientBuilder.defaultDensity;
    }

    /**
     * Puts the widget and, through the anchors that depend on its sides, every widget connected
     * to it into one dependency group of the orientation (0 horizontal, else vertical). A widget
     * already in another group brings that group's widgets along. Returns the group, created and
     * listed in groups when none is given.
     */
    public static LinearSystem findDependents(ConstraintWidget widget, int orientation, java.util.ArrayList groups, LinearSystem group) {
        int groupId = orientation == 0 ? widget.horizontalGroup : widget.verticalGroup;
        if (groupId != -1 && group != null && groupId != group.id) {
            for (int i = 0; i < groups.size(); i++) {
                LinearSystem other = (LinearSystem) groups.get(i);
                if (other.id == groupId) {
                    for (ConstraintWidget moved : new java.util.ArrayList<>(other.widgets)) {
                        group.add(moved);
                    }
                    groups.remove(i);
                    break;
                }
            }
        } else if (groupId != -1 && group != null) {
            return group;
        } else if (groupId != -1) {
            for (Object listed : groups) {
                if (((LinearSystem) listed).id == groupId) {
                    return (LinearSystem) listed;
                }
            }
        }
        if (group == null) {
            group = new LinearSystem(orientation);
            groups.add(group);
        }
        if (group.add(widget)) {
            if (orientation == 0) {
                widget.leftAnchor.addDependents(orientation, group, groups);
                widget.rightAnchor.addDependents(orientation, group, groups);
            } else {
                widget.topAnchor.addDependents(orientation, group, groups);
                widget.bottomAnchor.addDependents(orientation, group, groups);
            }
        }
        return group;
    }

    /** The empty stack trace of exceptions that skip capturing one. */
    public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    /** The bounds of node in the root of its layout tree, clipped when clip is set. */
    public static RectBounds boundsOf(ModifierNodeBase node, boolean touchTarget, boolean clip) {
        PointerEvent coordinates = (PointerEvent) node.coordinator;
        return CoroutineBuilder.rootOf(coordinates).localBoundingBoxOf(coordinates, clip);
    }

    // Wire's Internal helpers, which R8 kept here.

    /** An unmodifiable copy of list; a null list is an error naming the field. */
    public static java.util.List immutableCopyOf(String name, java.util.List list) {
        if (list == null) {
            throw new NullPointerException(name + " == null");
        }
        return java.util.Collections.unmodifiableList(new java.util.ArrayList(list));
    }

    public static boolean nullSafeEquals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /** value quoted for toString: each of , [ ] { } and backslash escaped with a backslash. */
    public static String sanitize(String value) {
        StringBuilder sb = new StringBuilder().append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (",[]{}\\".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('\'').toString();
    }
}
