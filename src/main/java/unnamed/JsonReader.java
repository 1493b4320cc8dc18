package unnamed;

/**
 * A streaming JSON reader as Lottie's parsers use it (its JsonReader). peek gives the next token
 * as its position in Lottie's Token order plus one: 1 begin array, 2 end array, 3 begin object,
 * 4 end object, 5 name, 6 string, 7 number, 8 boolean, 9 null, 10 end of document.
 */
public interface JsonReader {
    int peek();

    void beginArray();

    void endArray();

    void beginObject();

    void endObject();

    boolean hasNext();

    /** Reads a name and gives its index among names, or -1 when it is none of them. */
    int selectName(com.airbnb.lottie.parser.moshi.JsonReader.Options names);

    boolean nextBoolean();

    double nextDouble();

    void skipName();

    void skipValue();
}
