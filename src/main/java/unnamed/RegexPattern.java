/*
 * Wraps a compiled Pattern. matchAt tests for a match that begins exactly at a given index and
 * returns a MatchHolder or null.
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// RegexPattern.java - A compiled regular expression pattern.
public final class RegexPattern implements Serializable {
    public final Pattern pattern;

    public RegexPattern(String str) {
        Pattern compile = Pattern.compile(str);
        compile.getClass();
        this.pattern = compile;
    }

    public final MatchHolder matchAt(int i, String str) {
        str.getClass();
        Matcher matcher = this.pattern.matcher(str);
        // Transparent bounds let lookbehind see text before i, and non-anchoring bounds keep ^
        // from matching at i. lookingAt does not need the match to reach the end.
        matcher.useAnchoringBounds(false).useTransparentBounds(true).region(i, str.length());
        if (matcher.lookingAt()) {
            return new MatchHolder(matcher, str);
        }
        return null;
    }

    @Override
    public final String toString() {
        String pattern = this.pattern.toString();
        pattern.getClass();
        return pattern;
    }
}
