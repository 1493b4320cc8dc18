/*
 * Drawing target: implementations receive rectangles, cubic curves, path steps (moveTo, lineTo,
 * closePath), images, paths, clips, matrix transforms and saves, most of them with a BrushHolder
 * for the paint.
 */
package unnamed;

public interface DrawSink {
  void drawRect(float left, float top, float right, float bottom, BrushHolder brush);

  void drawCubic(float x1, float y1, float x2, float y2, float x3, float y3, BrushHolder brush);

  void moveTo(float x, float y);

  void lineTo(float x, float y);

  void closePath();

  void drawImage(DrawSource source, long srcOffset, long srcSize, long dstSize, BrushHolder brush);

  void drawPath(DrawSource source, BrushHolder brush);

  void clipPath(ClipShape shape);

  void transform(float[] matrix);

  void save();

  void drawPicture(ClipShape shape, BrushHolder paint);

  /**
   * Unpacks the four edges of rect and forwards them to drawRectCoords, the overload without a
   * brush, so callers holding a RectBounds need not pass one.
   */
  static void drawRectFromRect(DrawSink sink, RectBounds rect) {
    float left = rect.left;
    float top = rect.top;
    float right = rect.right;
    float bottom = rect.bottom;
    sink.drawRectCoords(left, top, right, bottom);
  }

  void drawRectCoords(float left, float top, float right, float bottom);

  void drawBounds(RectBounds bounds, BrushHolder brush);
}
