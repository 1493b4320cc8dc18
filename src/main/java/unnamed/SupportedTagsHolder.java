package unnamed;

/**
 * Holds exactly three two-letter tags, in the order listed.
 */
public abstract class SupportedTagsHolder {
    public static final ImmutableStringList SUPPORTED_TAGS = ImmutableStringList.of(
        "nm",
        "hd",
        "it"
    );
}
