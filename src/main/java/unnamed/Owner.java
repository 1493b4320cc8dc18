package unnamed;

/**
 * An owner that can be closed and that holds a flag.
 */
public interface Owner {
    void close();

    void setFlag(boolean flag);
}
