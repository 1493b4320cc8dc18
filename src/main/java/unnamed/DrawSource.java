package unnamed;

/**
 * Something a DrawSink draws whole: a path to fill or stroke, or an image (Compose Path and
 * ImageBitmap as the canvas takes them).
 */
public interface DrawSource {
}
