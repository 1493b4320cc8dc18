/*
 * Parses one shape object from a Lottie JSON stream into ShapeData. It reads a closed flag and
 * three scaled point lists: vertices, in-tangents and out-tangents. Each pair of consecutive
 * vertices becomes one curve segment. Its first control point comes from the previous vertex and
 * that vertex's out-tangent, and its second from the current vertex and its in-tangent. A closed
 * shape gets one extra segment back to the first vertex. If any list is missing, it logs a warning
 * and returns null.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.airbnb.lottie.parser.moshi.JsonReader.Options;
import com.airbnb.lottie.utils.Logger;

public final class ShapeDataParser implements ValueParser {

  public static final ShapeDataParser INSTANCE = new ShapeDataParser();
  public static final Options NAMES = Options.of("c", "v", "i", "o");

  @Override public Object parse(JsonReader reader, float scale) {
    // The shape object may be wrapped in an array.
    if (reader.peek() == 1) {
      reader.beginArray();
    }

    List<PointF> pointsArray = null;
    List<PointF> inTangentArray = null;
    List<PointF> outTangentArray = null;

    reader.beginObject();
    boolean closed = false;
    while (reader.hasNext()) {
      // The switch cases follow the order of names in NAMES. Unknown keys are skipped with their
      // values, so extra fields are tolerated.
      switch (reader.selectName(NAMES)) {
        case 0:
          closed = reader.nextBoolean();
          break;
        case 1:
          pointsArray = JsonUtils.jsonToPoints(reader, scale);
          break;
        case 2:
          inTangentArray = JsonUtils.jsonToPoints(reader, scale);
          break;
        case 3:
          outTangentArray = JsonUtils.jsonToPoints(reader, scale);
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();

    if (reader.peek() == 2) {
      reader.endArray();
    }

    // All three lists are required. The closed flag may be absent and then defaults to false.
    if (pointsArray == null || inTangentArray == null || outTangentArray == null) {
      Logger.warning("Shape data was missing information.");
      return null;
    }

    // An empty vertex list gives an open shape at the origin with no segments, even when closed
    // was read as true.
    if (pointsArray.isEmpty()) {
      return new ShapeData(new PointF(), false, Collections.<CurveSegment>emptyList());
    }

    // Both tangent lists must be at least as long as the vertex list, or the get calls below throw
    // IndexOutOfBoundsException.
    int length = pointsArray.size();
    PointF initialPoint = pointsArray.get(0);
    List<CurveSegment> curves = new ArrayList<>(length);
    // Starting at 1 links each vertex to its predecessor. For example, three vertices yield two
    // segments, ending at vertices 1 and 2.
    for (int i = 1; i < length; i++) {
      PointF vertex = pointsArray.get(i);

      PointF previousVertex = pointsArray.get(i - 1);
      PointF previousOutTangent = outTangentArray.get(i - 1);
      PointF currentInTangent = inTangentArray.get(i);

      PointF cp1 = MiscUtils.addPoints(previousVertex, previousOutTangent);
      PointF cp2 = MiscUtils.addPoints(vertex, currentInTangent);
      CurveSegment curve = new CurveSegment(cp1, cp2, vertex);
      curves.add(curve);
    }
    // The closing segment starts from the last vertex with its out-tangent and ends at vertex 0
    // with its in-tangent. With three vertices, it becomes the third segment.
    if (closed) {
      PointF vertex = pointsArray.get(0);

      PointF previousVertex = pointsArray.get(length - 1);
      PointF previousOutTangent = outTangentArray.get(length - 1);
      PointF inTangent = inTangentArray.get(0);

      PointF cp1 = MiscUtils.addPoints(previousVertex, previousOutTangent);
      PointF cp2 = MiscUtils.addPoints(vertex, inTangent);
      CurveSegment curve = new CurveSegment(cp1, cp2, vertex);
      curves.add(curve);
    }

    return new ShapeData(initialPoint, closed, curves);
  }
}
