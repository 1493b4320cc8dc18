package unnamed;

/**
 * The bounds of a Material date picker (its CalendarConstraints, obfuscated): the first month k,
 * the last month l, and m, which tells whether a day may be picked.
 */
public final class MaterialCalendarConstraints {
    /** Tells whether a day (UTC milliseconds) may be picked (Material's DateValidator). */
    public interface Validator {
        boolean d(long date);
    }

    public final MaterialMonth k;
    public final MaterialMonth l;
    public final Validator m;

    public MaterialCalendarConstraints(MaterialMonth start, MaterialMonth end, Validator validator) {
        this.k = start;
        this.l = end;
        this.m = validator;
    }
}
