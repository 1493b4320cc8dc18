package unnamed;

/**
 * The builder of window insets on Android API 35 and newer.
 */
public class InsetsBuilderApi35 extends InsetsBuilderCompat {
}
