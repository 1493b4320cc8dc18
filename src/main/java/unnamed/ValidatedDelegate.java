/*
 * Holds a PreferenceStore as the delegate of a DelegatingStore.
 */
package unnamed;

public final class ValidatedDelegate implements DelegatingStore {
    public final PreferenceStore delegate;

    public ValidatedDelegate(PreferenceStore delegate) {
        this.delegate = delegate;
    }
}
