package unnamed;

import java.util.Calendar;

/**
 * A month of the Material date picker (its Month, obfuscated): k is its first day (a UTC
 * calendar), o the number of days in it.
 */
public final class MaterialMonth {
    public final Calendar k;
    public final int o;

    public MaterialMonth(Calendar firstOfMonth) {
        this.k = firstOfMonth;
        this.o = firstOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
