package unnamed;

/** The other kind of element of an {@link ArrayWritable}. */
public class jb2 extends tp2 {
}
