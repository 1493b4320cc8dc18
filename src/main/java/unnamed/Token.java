package unnamed;

/**
 * A token: its string value.
 */
public final class Token implements BaseToken {
    public final String value;

    public Token(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
