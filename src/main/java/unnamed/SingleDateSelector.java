package unnamed;

/**
 * The single-date selection of a Material date picker (its SingleDateSelector, obfuscated): k is
 * the picked day in UTC milliseconds, null while none is.
 */
public final class SingleDateSelector {
    public Long k;
}
