/*
 * Pairs a point with a PointMode; the one-argument constructor uses PointMode.DEFAULT.
 */
package unnamed;

import android.graphics.PointF;

public final class PointWithMode {
	public final PointF point;
	public final PointMode mode;

	public PointWithMode(PointF pointF) {
		this(pointF, PointMode.DEFAULT);
	}

	public PointWithMode(PointF pointF, PointMode mode) {
		this.point = pointF;
		this.mode = mode;
	}
}
