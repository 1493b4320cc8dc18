package unnamed;

/**
 * Parses one value of a Lottie file from its JSON (Lottie's ValueParser, obfuscated); scale turns
 * the file's sizes into pixels.
 */
public interface y95 {
    Object t(u92 reader, float scale);
}
