package unnamed;

/**
 * Transforms byte arrays.
 */
public interface ByteTransformer {
  /**
   * Works on src[offset, offset + count) and returns the transformed bytes.
   */
  byte[] transform(byte[] src, int offset, int count);
}
