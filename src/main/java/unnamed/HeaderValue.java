package unnamed;

/**
 * One value of a header in LazyHeaders (Glide's LazyHeaders.StringHeaderFactory): the string it
 * stands for.
 */
public final class HeaderValue {
    public final String value;

    public HeaderValue(String value) {
        this.value = value;
    }
}
