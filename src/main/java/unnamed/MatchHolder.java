package unnamed;

import java.util.regex.Matcher;

/**
 * The result of a regular-expression match: the matcher positioned on the match and the input it
 * ran on.
 */
public final class MatchHolder {
    public final Object matcher;
    public final Object input;

    public MatchHolder(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
