package unnamed;

/** Default values of message fields: q gives the empty default message of a map value. */
public final class MessageFieldDefaults {
    public static Object q() {
        return new Object();
    }
}
