package unnamed;

public interface ValueSource2 {

    Object resolveValue(Continuation continuation);

    boolean isResolved();

}
