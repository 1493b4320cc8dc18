package unnamed;

/**
 * The canvas of a draw scope that is not drawing (Compose EmptyCanvas): every call is an error.
 */
public final class EmptyCanvas implements DrawSink {
    public static final EmptyCanvas INSTANCE = new EmptyCanvas();

    private EmptyCanvas() {}

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException();
    }

    @Override public void drawRect(float left, float top, float right, float bottom, BrushHolder brush) { throw unsupported(); }
    @Override public void drawCubic(float x1, float y1, float x2, float y2, float x3, float y3, BrushHolder brush) { throw unsupported(); }
    @Override public void moveTo(float x, float y) { throw unsupported(); }
    @Override public void lineTo(float x, float y) { throw unsupported(); }
    @Override public void closePath() { throw unsupported(); }
    @Override public void drawImage(DrawSource source, long srcOffset, long srcSize, long dstSize, BrushHolder brush) { throw unsupported(); }
    @Override public void drawPath(DrawSource source, BrushHolder brush) { throw unsupported(); }
    @Override public void clipPath(ClipShape shape) { throw unsupported(); }
    @Override public void transform(float[] matrix) { throw unsupported(); }
    @Override public void save() { throw unsupported(); }
    @Override public void drawPicture(ClipShape shape, BrushHolder paint) { throw unsupported(); }
    @Override public void drawRectCoords(float left, float top, float right, float bottom) { throw unsupported(); }
    @Override public void drawBounds(RectBounds bounds, BrushHolder brush) { throw unsupported(); }
}
