package unnamed;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * One class standing for several small objects that R8 merged, told apart by kind. Kind 0 is
 * Firebase components' no-op DeferredHandler, the handler a DelegatingSupplier (OptionalProvider)
 * starts with: told that a provider arrived, it does nothing.
 */
public final class IndexedHandler implements Deferred.DeferredHandler {
    public final int kind;

    public IndexedHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void handle(Provider provider) {
    }
}
