/*
 * Passes every forward call unchanged to its own ComposeNodeApplier, which is created along with
 * this object.
 */
package unnamed;

public final class ForwardingLayoutNode extends BinaryIo {
    public final ComposeNodeApplier impl = new ComposeNodeApplier();

    public final void forward(SlotWriter slot, Tracer tracer, OpState state, Aggregator aggregator) {
        impl.forward(slot, tracer, state, aggregator);
    }
}
