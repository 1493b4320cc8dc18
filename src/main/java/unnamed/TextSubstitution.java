/*
 * Holds a text, its substitute, whether the substitute is shown and an optional layout cache, with
 * value equality and hashing over all four fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import androidx.compose.foundation.text.modifiers.MultiParagraphLayoutCache;

public final class TextSubstitution {
    public final String originalText;
    public String substitutedText;
    public boolean showingSubstitution;
    public MultiParagraphLayoutCache layoutCache;

    /**
     * A new pair starts with the original text shown and no layout cache.
     */
    public TextSubstitution(String originalText, String substitutedText) {
        this.originalText = originalText;
        this.substitutedText = substitutedText;
        this.showingSubstitution = false;
        this.layoutCache = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TextSubstitution)) {
            return false;
        }

        TextSubstitution other = (TextSubstitution) obj;

        // Intrinsics.areEqual is null-safe, so a null substitutedText or layoutCache equals only
        // another null; the layout cache is compared by its own equals.
        return Intrinsics.areEqual(originalText, other.originalText) &&
                Intrinsics.areEqual(substitutedText, other.substitutedText) &&
                showingSubstitution == other.showingSubstitution &&
                Intrinsics.areEqual(layoutCache, other.layoutCache);
    }

    @Override
    public final int hashCode() {
        // Folds the fields that equals compares in order: original text, then substitute, then the
        // flag, then the cache, which adds 0 when null.
        int result = originalText.hashCode() * 31;
        result = CommonUtils.hashBoolean(StringFormatter.accumulateHash(substitutedText, result, 31), 31, showingSubstitution);
        return result + (layoutCache != null ? layoutCache.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Lists only the layout cache and the flag, leaving both texts out.
        return "TextSubstitution(" +
                "layoutCache=" + layoutCache +
                ", isShowingSubstitution=" + showingSubstitution +
                ")";
    }
}
