package unnamed;

import com.google.firebase.inject.Provider;

/**
 * One class standing for several small objects that R8 merged, told apart by kind. Kind 5 is
 * Firebase components' empty Provider, the delegate a DelegatingSupplier (OptionalProvider) holds
 * until the real one is set: it provides null.
 */
public final class IndexedProvider implements Provider {
    public final int kind;

    public IndexedProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        return null;
    }
}
