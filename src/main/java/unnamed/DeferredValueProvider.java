/*
 * Zero-argument supplier that either reads the composer's current remembered value or throws,
 * depending on kind.
 */
package unnamed;

import androidx.compose.runtime.Composer;

public final class DeferredValueProvider implements ValueSupplier2 {

    public final Composer source;
    public final int kind;

    public DeferredValueProvider(Composer composer, int kind) {
        this.kind = kind;
        this.source = composer;
    }

    /**
     * The token is ignored and kind is fixed at 0, so calling invoke on an instance built here
     * always throws a NullPointerException from throw null.
     */
    public DeferredValueProvider(Composer composer, CompositionToken token) {
        this.kind = 0;
        this.source = composer;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Composer composer = this.source;
        switch (kind) {
            case 0:
                // kind 0 carries no value; invoking it fails
                throw null;
            case 1:
                return composer.rememberedValue();
            default:
                return composer.rememberedValue();
        }
    }
}
