package unnamed;

/**
 * Base of the function objects written as classes: it records how many arguments the function
 * takes.
 */
public abstract class LambdaBase {
    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }

    public int getArity() {
        return arity;
    }
}
