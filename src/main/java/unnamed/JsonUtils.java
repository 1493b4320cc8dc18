package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Lottie's JSON value helpers (its JsonUtils).
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /** A list of points, each an array of x and y, scaled: [[x, y], [x, y], ...]. */
    public static List<PointF> jsonToPoints(JsonReader reader, float scale) {
        List<PointF> points = new ArrayList<>();
        reader.beginArray();
        while (reader.peek() == 1) {
            reader.beginArray();
            float x = (float) reader.nextDouble();
            float y = (float) reader.nextDouble();
            // Any further coordinates of the point are skipped.
            while (reader.peek() != 2) {
                reader.skipValue();
            }
            reader.endArray();
            points.add(new PointF(x * scale, y * scale));
        }
        reader.endArray();
        return points;
    }
}
