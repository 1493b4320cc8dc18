/*
 * An operation whose execute only flushes the tracer it is given; DEFAULT is one shared instance
 * built with 0, 0 and 3.
 */
package unnamed;

public final class FixedTask extends AbstractOp {
  public static final FixedTask DEFAULT = new FixedTask(0, 0, 3);

  @Override
  public final void execute(
      OpContext opContext, SlotWriter slotWriter, Tracer tracer, OpState opState, Aggregator aggregator) {
    tracer.flush();
  }

  public FixedTask(int first, int second, int third) {
    super(first, second, third);
  }
}
