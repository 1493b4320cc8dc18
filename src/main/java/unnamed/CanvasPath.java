package unnamed;

/**
 * A path that a draw scope draws with a brush (Session.drawImage).
 */
public interface CanvasPath extends ClipShape {
}
