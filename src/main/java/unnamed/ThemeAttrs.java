/*
 * Holds fixed attribute id arrays, each sorted in ascending order. A TypedArray read with one of
 * them is indexed by position, so inserting or reordering an entry shifts every later index.
 * Several arrays share entries, so a change to one may need to be made in the others too.
 */
package unnamed;

/**
 * Arrays of attribute ids used when reading styled attributes.
 */
public abstract class ThemeAttrs {
    /**
     * Six entries; all of them, in the same order, also start appBarLayoutAttrs and
     * materialButtonAttrs.
     */
    public static final int[] rippleAttrs =            new int[] {
            16843247, 16843248, 16843249, 2130969092, 2130970072, 2130970073
    };
    public static final int[] chipAttrs =              new int[] {
            16843250, 16843251, 16843252, 16843253, 16843254, 16843255,
            2130969085, 2130969086, 2130969087, 2130969091, 2130969740, 2130969807
    };
    /**
     * A single entry, the same value as the last entry of switchAttrs.
     */
    public static final int[] toolbarAttrs =           new int[] {
            2130970320
    };
    public static final int[] switchAttrs =            new int[] {
            16842930, 16843256, 2130969158, 2130969159, 2130970320
    };
    /**
     * Equal to the first four entries of switchAttrs, so those indices mean the same in both.
     */
    public static final int[] compoundButtonAttrs =    new int[] {
            16842930, 16843256, 2130969158, 2130969159
    };
    /**
     * Thirty-six entries, the longest array here; their indices run from 0 to 35.
     */
    public static final int[] textAppearanceAttrs =    new int[] {
            16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
            16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129,
            2130968640, 2130968642, 2130969078, 2130969081, 2130969141, 2130969143, 2130969300,
            2130969346, 2130969352, 2130969387, 2130969420, 2130969436, 2130969756, 2130969790,
            2130969886, 2130969974, 2130969995, 2130970071, 2130970233, 2130970351
    };
    public static final int[] tabLayoutAttrs =         new int[] {
            16843239, 2130969379, 2130969757
    };
    public static final int[] sliderAttrs =            new int[] {
            16843039, 16843040, 2130969651, 2130969656
    };
    public static final int[] badgeAttrs =             new int[] {
            16842994, 16843062, 2130968635, 2130969664, 2130969883, 2130969983, 2130970315
    };
    public static final int[] appBarLayoutAttrs =      new int[] {
            16843247, 16843248, 16843249, 16843627, 16843628,
            2130969092, 2130970072, 2130970073, 2130970082, 2130970083
    };
    /**
     * The same ten values in the same order as appBarLayoutAttrs, so an index means the same in
     * both.
     */
    public static final int[] materialButtonAttrs =    new int[] {
            16843247, 16843248, 16843249, 16843627, 16843628,
            2130969092, 2130970072, 2130970073, 2130970082, 2130970083
    };
}
