package unnamed;

/**
 * Builds a new SdkCore on each call. SdkInitializer uses it to fill its lazy value.
 */
public final class SdkFactory extends LambdaBase implements ValueSupplier2 {
    public static final SdkFactory INSTANCE = new SdkFactory();

    public SdkFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new SdkCore();
    }
}
