/*
 * Holds one ColorAdapter reference, set once at construction, in a public final field.
 */
package unnamed;

public final class DelegateHolder {

    public final ColorAdapter wrapped;

    public DelegateHolder(ColorAdapter delegate) {
        this.wrapped = delegate;
    }


}
