package unnamed;

/** Codes of the proto syntaxes that the schema factories switch on: 0 proto2, 1 proto3, 2 editions. */
public final class SyntaxUtil {
    private SyntaxUtil() {
    }

    /** The code of a syntax numbered as {@link RawMessageInfo#syntax()} numbers it. */
    public static int toCode(int syntax) {
        return syntax - 1;
    }
}
