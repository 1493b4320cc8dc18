/*
 * Lazily supplies the source's getInt value as a boxed Integer. Both modes return the same value;
 * a non-zero mode also reads WidgetDefaults.INSTANCE first, which initializes that class if it has
 * not been initialized yet.
 */
package unnamed;

public final class IntResultSupplier implements ValueSupplier2 {
    public final WidgetInfo3 source;

    public IntResultSupplier(WidgetInfo3 widgetInfo3, int mode) {
        this.mode = mode;
        this.source = widgetInfo3;
    }

    public final int mode;

    @Override // unnamed.ValueSupplier2
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return Integer.valueOf(this.source.getInt());
            default:
                WidgetDefaults widgetDefaults = WidgetDefaults.INSTANCE;
                return Integer.valueOf(this.source.getInt());
        }
    }
}
