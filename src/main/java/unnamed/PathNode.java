package unnamed;

/** A node of a vector image's tree (Compose VNode): draw draws it into a draw scope. */
public abstract class PathNode {
    public abstract void draw(Session session);
}
