/*
 * Singleton marker whose only behaviour is its fixed string form.
 */
package unnamed;

public final class DefaultFontFamily {
    public static final DefaultFontFamily INSTANCE = new DefaultFontFamily();

    @Override
    public final String toString() {
        return "FontFamily.Default";
    }
}
