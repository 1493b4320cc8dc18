/*
 * A Kotlin function reference to Semaphores.createSegment with arity 2; invoke converts any Number
 * id to a long and returns a new PermitSegment linked to the previous segment, passing 0 as the
 * third argument.
 */
package unnamed;

import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.jvm.functions.Function2;

public final class SegmentFactory extends FunctionReferenceImpl implements Function2 {

    public static final SegmentFactory INSTANCE = new SegmentFactory(2, Semaphores.class, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override
    public final Object invoke(Object id, Object prev) {
        long longValue = ((Number) id).longValue();
        PermitSegment segment = (PermitSegment) prev;
        int segmentSize = Semaphores.SEGMENT_SIZE;
        return new PermitSegment(longValue, segment, 0);
    }

    public SegmentFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
