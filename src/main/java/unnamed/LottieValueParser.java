package unnamed;

/**
 * Parses one value of a Lottie file from its JSON (Lottie's ValueParser, obfuscated); scale turns
 * the file's sizes into pixels.
 */
public interface LottieValueParser {
    Object t(LottieJsonReader reader, float scale);
}
