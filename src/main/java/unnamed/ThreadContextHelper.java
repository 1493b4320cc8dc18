package unnamed;

/**
 * Shared helper values.
 */
public final class ThreadContextHelper {
    /**
     * Marker passed to a factory that takes no real argument.
     */
    public static final Object defaultArgument = new Object();

    private ThreadContextHelper() {
    }

    /**
     * Appends the commands of a vector path to target (Compose's PathNode list toPath): each
     * command starts where the last ended; a reflective command mirrors the previous control point
     * of its kind (the current point when the previous command was of another kind).
     */
    public static PathWrapper toPath(java.util.List commands, PathWrapper target) {
        float currentX = 0.0f;
        float currentY = 0.0f;
        float ctrlX = 0.0f;
        float ctrlY = 0.0f;
        PathCommand previous = null;
        for (Object item : commands) {
            PathCommand command = (PathCommand) item;
            if (command instanceof ReflectiveCurveToData) {
                ReflectiveCurveToData curve = (ReflectiveCurveToData) command;
                boolean reflect = previous != null && previous.isCurve && !previous.isQuad;
                float c1x = reflect ? 2.0f * currentX - ctrlX : currentX;
                float c1y = reflect ? 2.0f * currentY - ctrlY : currentY;
                target.path.cubicTo(c1x, c1y, curve.x1, curve.y1, curve.x2, curve.y2);
                ctrlX = curve.x1;
                ctrlY = curve.y1;
                currentX = curve.x2;
                currentY = curve.y2;
            } else if (command instanceof RelativeReflectiveQuad) {
                RelativeReflectiveQuad quad = (RelativeReflectiveQuad) command;
                boolean reflect = previous != null && previous.isQuad;
                float cx = reflect ? 2.0f * currentX - ctrlX : currentX;
                float cy = reflect ? 2.0f * currentY - ctrlY : currentY;
                float endX = currentX + quad.dx;
                float endY = currentY + quad.dy;
                target.path.quadTo(cx, cy, endX, endY);
                ctrlX = cx;
                ctrlY = cy;
                currentX = endX;
                currentY = endY;
            } else {
                throw new IllegalArgumentException("Unknown path command " + command);
            }
            previous = command;
        }
        return target;
    }
}
