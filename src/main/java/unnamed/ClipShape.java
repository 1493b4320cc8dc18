package unnamed;

/**
 * A path that a DrawSink clips to or draws (Compose Path as Canvas.clipPath takes it).
 */
public interface ClipShape {
}
