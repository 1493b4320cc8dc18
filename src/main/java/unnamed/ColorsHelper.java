package unnamed;

/**
 * The style of a system bar (androidx.activity's SystemBarStyle): the bar color to use with light
 * content and with dark content.
 */
public final class ColorsHelper {
    public final int lightColor;
    public final int darkColor;

    public ColorsHelper(int lightColor, int darkColor) {
        this.lightColor = lightColor;
        this.darkColor = darkColor;
    }
}
