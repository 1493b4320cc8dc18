/*
 * Wraps a Locale so that equality, hash code and text all use its BCP 47 language tag. Two locales
 * with the same tag, such as two separately built en-US locales, are therefore the same key in a
 * hash map or set.
 */
package unnamed;

import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

public final class LocaleKey {

    public final Locale locale;

    public LocaleKey(Locale locale) {
        this.locale = locale;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof LocaleKey)) return false;
        if (this == obj) return true;
        return Intrinsics.areEqual(locale.toLanguageTag(), ((LocaleKey) obj).locale.toLanguageTag());
    }

    @Override
    public final int hashCode() {
        // Hashing the same tag that equals compares keeps equal keys in the same hash bucket.
        return locale.toLanguageTag().hashCode();
    }

    @Override
    public final String toString() {
        return locale.toLanguageTag();
    }
}
