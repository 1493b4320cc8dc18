package unnamed;

/** An input whose value is worked out with the help of a resolver. */
public interface InputHandle {
    Object resolve(EmptyResolver resolver);
}
