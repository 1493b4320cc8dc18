package unnamed;

/**
 * Names of per-widget preference keys: the base name followed by the widget id, e.g.
 * "location42".
 */
public final class PrefKeys {
    private PrefKeys() {}

    public static String forWidget(String name, int widgetId) {
        return name + widgetId;
    }
}
