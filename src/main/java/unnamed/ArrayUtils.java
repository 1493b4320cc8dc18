package unnamed;

import android.graphics.Shader;
import android.os.Build;

import java.util.Comparator;

/**
 * How a shape is painted (Compose DrawStyle): StrokeStyle strokes it; R8 merged static helpers of
 * Compose graphics into the same class.
 */
public abstract class ArrayUtils {

    /**
     * The platform tile mode of a Compose TileMode: 0 clamp, 1 repeated, 2 mirror, 3 decal (clamp
     * before API 31, which lacks decal).
     */
    public static Shader.TileMode tileModeOf(int tileMode) {
        switch (tileMode) {
            case 0:
                return Shader.TileMode.CLAMP;
            case 1:
                return Shader.TileMode.REPEAT;
            case 2:
                return Shader.TileMode.MIRROR;
            case 3:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Shader.TileMode.DECAL : Shader.TileMode.CLAMP;
            default:
                return Shader.TileMode.CLAMP;
        }
    }

    /**
     * Orders layout nodes by depth in their tree, then by identity hash, so two nodes are equal
     * only when they are the same node (Compose DepthComparator).
     */
    public static final Comparator<Object> COMPARATOR = (a, b) -> {
        LayoutNodeHolder first = (LayoutNodeHolder) a;
        LayoutNodeHolder second = (LayoutNodeHolder) b;
        int depthDiff = Integer.compare(first.depth, second.depth);
        return depthDiff != 0 ? depthDiff : Integer.compare(System.identityHashCode(first), System.identityHashCode(second));
    };

    /**
     * Settles a task from a Play services status: a successful status delivers the result, any
     * other reports the status as an ApiException (Play services' TaskUtil).
     */
    public static void setResultOrException(com.google.android.gms.common.api.Status status, Object result, Sender sender) {
        if (status.isSuccess()) {
            sender.deliver(result);
        } else {
            sender.reportError(com.google.android.gms.common.internal.ApiExceptionUtil.fromStatus(status));
        }
    }
}
