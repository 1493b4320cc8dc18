package unnamed;

/**
 * A success holds value and provider with null error; a failure holds only error. Test error,
 * since value may be null.
 */
public final class Outcome {
    public final Object value;

    public final Resource provider;
    public final Failure error;

    public boolean handled;

    public Outcome(Object value, Resource resource) {
        this.handled = false;
        this.value = value;
        this.provider = resource;
        this.error = null;
    }
    public Outcome(Failure error) {
        this.handled = false;
        this.value = null;
        this.provider = null;
        this.error = error;
    }
}
