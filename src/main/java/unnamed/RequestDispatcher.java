package unnamed;

public interface RequestDispatcher {
    /**
     * Takes a continuation, so an implementation may suspend and finish later.
     */
    Object dispatch(String path, Function1 block, ContinuationImpl continuation);
}
