package unnamed;

/**
 * Parses one value of a Lottie file from its JSON (Lottie's ValueParser); scale turns the file's
 * sizes into pixels.
 */
public interface ValueParser {
    Object parse(JsonReader reader, float scale);
}
