package unnamed;

/**
 * The builder of window insets on Android API 36 and newer.
 */
public class InsetsBuilderApi36 extends InsetsBuilderCompat {
}
