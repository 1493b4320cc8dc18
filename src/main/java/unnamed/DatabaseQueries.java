package unnamed;

/**
 * Listener of a tutorial overlay ({@link CaptureOverlay}), plus the colour conversions the ui
 * package's Compose views use.
 */
public abstract class DatabaseQueries {

    /**
     * The target was tapped. The default closes the overlay as handled; listeners that act on the
     * tap call {@link CaptureOverlay#setHandled(boolean)} themselves.
     */
    public void handle(CaptureOverlay overlay) {
        overlay.setHandled(true);
    }

    /** The overlay is gone, whatever closed it. */
    public void release(CaptureOverlay overlay) {
    }

    /** A tap inside the target circle. */
    public void onDismissTarget(CaptureOverlay overlay) {
        handle(overlay);
    }

    /** A tap on the description area around the target; nothing by default. */
    public void onActivateTarget() {
    }

    /** A long press on the target counts as a tap. */
    public void onSelectionLongClick(CaptureOverlay overlay) {
        handle(overlay);
    }

    /**
     * An ARGB int as a Compose colour value (the ULong packing of
     * androidx.compose.ui.graphics.Color: sRGB colours keep the ARGB bits in the high 32 bits).
     */
    public static long fromArgbInt(int argb) {
        return ((long) argb) << 32;
    }

    /** An ARGB value given as a long (0xAARRGGBB) as a Compose colour value. */
    public static long fromArgbLong(long argb) {
        return fromArgbInt((int) argb);
    }

    /**
     * The Java class of a Kotlin class reference, with primitive classes given as their wrapper
     * classes (Integer for int).
     */
    public static Class getJavaObjectType(Object classReference) {
        Class jClass = classReference instanceof kotlin.jvm.internal.ClassBasedDeclarationContainer
                ? ((kotlin.jvm.internal.ClassBasedDeclarationContainer) classReference).getJClass()
                : ((KClassMarker) classReference).getJClass();
        if (!jClass.isPrimitive()) {
            return jClass;
        }
        switch (jClass.getName()) {
            case "boolean": return Boolean.class;
            case "char": return Character.class;
            case "byte": return Byte.class;
            case "short": return Short.class;
            case "int": return Integer.class;
            case "float": return Float.class;
            case "long": return Long.class;
            case "double": return Double.class;
            case "void": return Void.class;
            default: return jClass;
        }
    }

    /** The pair of the two values, as Kotlin's {@code first to second}. */
    public static Pair2 pairOf(Object first, Object second) {
        return new Pair2(first, second);
    }

    /**
     * Runs value through the transforms in the order of their indices (ascending, or descending
     * when ascending is false): each action gets the scope and the value so far and gives the
     * next value (a Number). Returns the last value as a Float.
     */
    public static Object applyTransforms(PlacementHelper scope, boolean ascending, IndexedAction[] transforms, float value) {
        float current = value;
        for (IndexedAction transform : sortedByIndex(transforms, ascending)) {
            current = ((Number) transform.action.invoke(scope, current)).floatValue();
        }
        return current;
    }

    /**
     * The result of the stop that value falls on: with ascending the first stop whose index is at
     * or above value, otherwise the last stop whose index is at or below it. Its action gets the
     * scope and value; null when no stop qualifies.
     */
    public static Object evaluate(PlacementHelper scope, boolean ascending, IndexedAction[] stops, float value) {
        for (IndexedAction stop : sortedByIndex(stops, ascending)) {
            if (ascending ? stop.index >= value : stop.index <= value) {
                return stop.action.invoke(scope, value);
            }
        }
        return null;
    }

    private static IndexedAction[] sortedByIndex(IndexedAction[] actions, boolean ascending) {
        IndexedAction[] sorted = actions.clone();
        java.util.Arrays.sort(sorted, (a, b) -> ascending ? Integer.compare(a.index, b.index) : Integer.compare(b.index, a.index));
        return sorted;
    }

    /**
     * OneSignal's IDatabase.query with its default arguments: the rows of table matching where
     * and args, in orderBy order and at most limit of them, handed to action as a cursor (defaults
     * says which arguments the caller left out; they are passed as null).
     */
    public static void C(com.onesignal.core.internal.database.IDatabase db, String table, String[] columns, String where, String[] args, String orderBy, String limit, kotlin.jvm.functions.Function1 action, int defaults) {
        db.query(table, columns, where, args, null, null, orderBy, limit, action);
    }

    /** Same as C. */
    public static void query(com.onesignal.core.internal.database.IDatabase db, String table, String[] columns, String where, String[] args, String orderBy, String limit, kotlin.jvm.functions.Function1 action, int defaults) {
        C(db, table, columns, where, args, orderBy, limit, action, defaults);
    }
}
