package unnamed;

/**
 * The builder of window insets on Android API 34 and newer.
 */
public class InsetsBuilderApi34 extends InsetsBuilderCompat {
}
