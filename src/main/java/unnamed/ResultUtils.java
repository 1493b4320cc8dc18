package unnamed;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.widget.RemoteViews;

/**
 * Height-driven sizing for widget layouts: pinning a container to the widget's responsive
 * height, the factor by which text bitmaps shrink when that height is smaller than the base
 * size, and scaling the bitmaps by it. The several names are the ones the widgets call.
 */
public class ResultUtils {

    /**
     * Sets the container's height in dp. A height of 0 or less means none is known, and the
     * layout's own height stays.
     */
    public static void applyHeight(RemoteViews views, int containerId, int heightDp) {
        if (heightDp > 0) {
            views.setViewLayoutHeight(containerId, heightDp, TypedValue.COMPLEX_UNIT_DIP);
        }
    }

    /** Same as applyHeight. */
    public static void applyContainerHeight(RemoteViews views, int containerId, int heightDp) {
        applyHeight(views, containerId, heightDp);
    }

    /** Same as applyHeight. */
    public static void applyHeightConstraint(RemoteViews views, int containerId, int heightDp) {
        applyHeight(views, containerId, heightDp);
    }

    /** Same as applyHeight. */
    public static void applyLayoutHeight(RemoteViews views, int containerId, int heightDp) {
        applyHeight(views, containerId, heightDp);
    }

    /** Same as applyHeight. */
    public static void applyWidgetHeight(RemoteViews views, int containerId, int heightDp) {
        applyHeight(views, containerId, heightDp);
    }

    /** Same as applyHeight. */
    public static void setContainerHeight(RemoteViews views, int containerId, int heightDp) {
        applyHeight(views, containerId, heightDp);
    }

    /** Same as applyHeight. */
    public static void setHeight(RemoteViews views, int containerId, int heightDp) {
        applyHeight(views, containerId, heightDp);
    }

    /**
     * heightDp / baseDp when a known height (above 0) is smaller than the base, otherwise 1.
     * Example: base 200 and height 150 give 0.75.
     */
    public static float computeScale(int baseDp, int heightDp) {
        if (heightDp <= 0 || baseDp <= 0 || heightDp >= baseDp) {
            return 1f;
        }
        return heightDp / (float) baseDp;
    }

    /** Same as computeScale. */
    public static float computeScaleFactor(int baseDp, int heightDp) {
        return computeScale(baseDp, heightDp);
    }

    /** Same as computeScale. */
    public static float computeTextScale(int baseDp, int heightDp) {
        return computeScale(baseDp, heightDp);
    }

    /** Same as computeScale. */
    public static float scaleFactor(int baseDp, int heightDp) {
        return computeScale(baseDp, heightDp);
    }

    /** Same as computeScale. */
    public static float scaleFor(int baseDp, int heightDp) {
        return computeScale(baseDp, heightDp);
    }

    /**
     * The bitmap scaled by scale (filtered), at least 1 x 1 px. A scale of 1, or one that is not
     * a positive number, returns the bitmap itself; so does a null bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null || !(scale > 0f) || scale == 1f || Float.isInfinite(scale)) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Same as scaleBitmap. */
    public static Bitmap fitBitmap(Bitmap bitmap, float scale) {
        return scaleBitmap(bitmap, scale);
    }

    /** Same as scaleBitmap. */
    public static Bitmap fitBitmapToScale(Bitmap bitmap, float scale) {
        return scaleBitmap(bitmap, scale);
    }

    /** Same as scaleBitmap. */
    public static Bitmap fitBitmapToWidth(Bitmap bitmap, float scale) {
        return scaleBitmap(bitmap, scale);
    }

    /** Same as scaleBitmap. */
    public static Bitmap toScaledBitmap(Bitmap bitmap, float scale) {
        return scaleBitmap(bitmap, scale);
    }

    /**
     * Sets object argument index of the op last pushed on ops (Compose Operations.setObject); the
     * op's object arguments are the last ones reserved.
     */
    public static void D(ComposeNodeApplier ops, int index, Object value) {
        ops.objectArgs[ops.objectArgsSize - ops.g[ops.h - 1].b + index] = value;
    }

    /** The semantics node of layoutNode, in the merged or the unmerged tree. */
    public static SemanticsNode2 semanticsNodeOf(LayoutNodeHolder layoutNode, boolean useMergedTree) {
        SemanticsConfig config = layoutNode.getSemanticsConfig();
        return new SemanticsNode2(layoutNode.nodeChain.head, useMergedTree, layoutNode, config != null ? config : new SemanticsConfig());
    }

    // Play services' Preconditions as R8 merged them here.

    /** Throws NullPointerException with message when value is null. */
    public static void checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /** Throws NullPointerException when value is null. */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
    }

    /** Throws IllegalArgumentException when value is null or empty. */
    public static void checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    /** Same as checkNotNull. */
    public static void ensureNotNull(Object value) {
        checkNotNull(value);
    }
}
