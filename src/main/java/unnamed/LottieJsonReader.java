package unnamed;

/**
 * Lottie's streaming JSON reader (its JsonReader, obfuscated): h and A begin and end an object, b
 * and u an array; J tells whether the current object or array has more; s0 reads a name and gives
 * its index among the given names (-1 if none); X, P, T and O read a string, double, int and
 * boolean; v0 and y0 skip a name and a value.
 */
public interface LottieJsonReader {
    void h();

    void A();

    void b();

    void u();

    boolean J();

    int s0(JsonReaderOptions names);

    String X();

    double P();

    int T();

    boolean O();

    void v0();

    void y0();
}
