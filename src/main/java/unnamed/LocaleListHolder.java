/*
 * Wraps an Android LocaleList built from a comma-separated list of language tags, and keeps one
 * shared EMPTY instance for missing input. Equality goes through the wrapped LocaleListHolder2,
 * while hashCode and toString use its locales field.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListHolder {
    public static final LocaleListHolder EMPTY;
    public final LocaleListHolder2 localeList;

    public LocaleListHolder(LocaleListHolder2 localeListHolder) {
        this.localeList = localeListHolder;
    }

    public static LocaleListHolder fromLanguageTags(String tags) {
        if (tags != null && !tags.isEmpty()) {
            // A limit of -1 keeps trailing empty entries, so "en,fr," yields three entries, the
            // last of them an empty tag.
            String[] primaryStrings = tags.split(",", -1);
            int length = primaryStrings.length;
            Locale[] locales = new Locale[length];
            for (int i = 0; i < length; i++) {
                locales[i] = Locale.forLanguageTag(primaryStrings[i]);
            }
            LocaleList list = new LocaleList(locales);
            return new LocaleListHolder(new LocaleListHolder2(list));
        }
        // Null and empty input both return the shared EMPTY holder rather than a new instance.
        return EMPTY;
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof LocaleListHolder) && this.localeList.equals(((LocaleListHolder) other).localeList);
    }

    @Override
    public final int hashCode() {
        return this.localeList.locales.hashCode();
    }

    @Override
    public final String toString() {
        return this.localeList.locales.toString();
    }

    static {
        Locale[] locales = new Locale[0];
        LocaleList list = new LocaleList(locales);
        EMPTY = new LocaleListHolder(new LocaleListHolder2(list));
    }
}
