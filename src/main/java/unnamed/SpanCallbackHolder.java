package unnamed;

/** What a span callback of a paragraph works on: target is the paragraph's TextIntrinsics. */
public final class SpanCallbackHolder {
    public final Object target;

    public SpanCallbackHolder(Object target) {
        this.target = target;
    }
}
