package unnamed;

/**
 * A path or an image that a draw scope hands to its canvas (Session.drawPath, drawRoundRect).
 */
public interface CanvasImage extends DrawSource {
}
