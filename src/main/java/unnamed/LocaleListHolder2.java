/*
 * Wraps a LocaleList as a value: equality, hash and text all come from the wrapped list. Two
 * holders of equal lists therefore behave as the same map key.
 */
package unnamed;

import android.os.LocaleList;

public final class LocaleListHolder2 {
    public final LocaleList locales;

    public LocaleListHolder2(LocaleList localeList) {
        this.locales = localeList;
    }

    @Override
    public final boolean equals(Object obj) {
        return this.locales.equals(((LocaleListHolder2) obj).locales);
    }

    @Override
    public final int hashCode() {
        return this.locales.hashCode();
    }

    @Override
    public final String toString() {
        return this.locales.toString();
    }
}
