/*
 * Wraps a ValueSupplier2 and reshapes its result by mode: 0 runs it and returns Unit, 1 unboxes a
 * Number to an int, and any other mode hands the supplier itself to Handshake.a.
 */
package unnamed;

import okhttp3.Handshake;

public final class ResultSupplier implements ValueSupplier2 {
    public final int mode;
    public final ValueSupplier2 supplier;

    public ResultSupplier(int mode, ValueSupplier2 supplier) {
        this.mode = mode;
        this.supplier = supplier;
    }

    @Override // unnamed.ValueSupplier2
    public final Object invoke() {
        int mode = this.mode;
        ValueSupplier2 supplier = this.supplier;
        switch (mode) {
            case 0:
                supplier.invoke();
                return Unit.INSTANCE;
            case 1:
                return ((Number) supplier.invoke()).intValue();
            default:
                return Handshake.a(supplier);
        }
    }
}
