/*
 * Supplies a Boolean that is true unless the item's app state equals "background"; the item must
 * be a DeviceConfig.
 */
package unnamed;

public final class IsNotBackground extends LambdaBase implements ValueSupplier2 {
    public final ItemSource item;

    public IsNotBackground(ItemSource item) {
        super(0);
        this.item = item;
    }

    @Override
    public final Object invoke() {
        return Boolean.valueOf(!((DeviceConfig) item).getAppState().equals("background"));
    }
}
