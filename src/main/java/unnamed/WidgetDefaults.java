package unnamed;

/** Default values of a widget's size info ({@link IntResultSupplier}). */
public final class WidgetDefaults {
    public static final WidgetDefaults INSTANCE = new WidgetDefaults();
}
