package unnamed;

/**
 * A mutable reference cell (the Kotlin Ref.ObjectRef a lambda captures): callers read and write
 * value or result, set from outside the lambda.
 */
public final class FlowCollector3 {
    public Object value;
    public Object result;
}
