package unnamed;

import java.util.ArrayList;

/**
 * The single-date selection of a Material date picker (its SingleDateSelector, obfuscated): k is
 * the picked day in UTC milliseconds, null while none is.
 */
public final class xj4 {
    public Long k;

    /** The picked day as a list: empty while none is picked. */
    public ArrayList<Long> getSelectedDays() {
        ArrayList<Long> days = new ArrayList<>();
        if (this.k != null) {
            days.add(this.k);
        }
        return days;
    }
}
