/*
 * PlaceholderBase subclass that only forwards an optional InsetsHolder to its superclass
 * constructor.
 */
package unnamed;

public final class DefaultPlaceholder extends PlaceholderBase {
    public DefaultPlaceholder() {
    }

    public DefaultPlaceholder(InsetsHolder insetsHolder) {
        super(insetsHolder);
    }
}
