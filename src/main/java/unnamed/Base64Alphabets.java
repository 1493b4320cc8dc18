package unnamed;

abstract public class Base64Alphabets {

    public static final byte[] STANDARD_ALPHABET;

    static {
        // touches the byte string class so it is initialized before the alphabets are encoded
        ByteStrings companion = ByteStrings.INSTANCE;
        // The standard alphabet uses '+' and '/' for indices 62 and 63; indices 0 to 61 are
        // letters then digits.
        STANDARD_ALPHABET = Base64Table.fromUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        // The URL-safe variant uses '-' and '_' for indices 62 and 63.
        Base64Table.fromUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }

}
