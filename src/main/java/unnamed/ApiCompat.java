/*
 * Static helpers that each forward one call to an Android framework object: temperature deltas,
 * window insets, job builders and static layout builders. Nothing is checked, cached or converted
 * on the way. Callers get exactly what the framework method returns.
 */
package unnamed;

import android.app.job.JobInfo;
import android.health.connect.datatypes.units.TemperatureDelta;
import android.text.StaticLayout;
import android.view.WindowInsets;

import java.util.List;

public abstract class ApiCompat {

    public static double getCelsius(TemperatureDelta temperatureDelta) {
        return temperatureDelta.getInCelsius();
    }

    /**
     * Returns the same value as getCelsius; both read getInCelsius.
     */
    public static double getCelsiusValue(TemperatureDelta temperatureDelta) {
        return temperatureDelta.getInCelsius();
    }

    public static List getBoundingRects(WindowInsets windowInsets, int side) {
        return windowInsets.getBoundingRects(side);
    }

    public static List getBoundingRectsIgnoringVisibility(WindowInsets windowInsets, int side) {
        return windowInsets.getBoundingRectsIgnoringVisibility(side);
    }

    public static void setTraceTag(JobInfo.Builder builder, String traceTag) {
        builder.setTraceTag(traceTag);
    }

    public static void disableBoundsForWidth(StaticLayout.Builder builder) {
        // Passes false, so the layout stops using glyph bounds when it measures width.
        builder.setUseBoundsForWidth(false);
    }
}
