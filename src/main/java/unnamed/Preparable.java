package unnamed;

/**
 * A resource that can do its first-use work ahead of time (Glide Initializable); a bitmap resource
 * uploads its bitmap for drawing.
 */
public interface Preparable {
    void prepare();
}
