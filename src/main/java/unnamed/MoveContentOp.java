/*
 * Composition operation that reads a target from object slot 0 and a two-argument function from
 * slot 1, then has the slot writer apply the function with that target.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class MoveContentOp extends AbstractOp
{
    public static final MoveContentOp DEFAULT = new MoveContentOp( 0, 2, 1 );

    @Override
    public void execute( OpContext op, SlotWriter writer, Tracer tracer, OpState state, Aggregator aggregator )
    {
        Object tree = op.getObject( 0 );
        Function2 action = (Function2) op.getObject( 1 );

        writer.applyWith( action, tree );
    }

    public MoveContentOp( int ints, int objects, int ops )
    {
        super( ints, objects, ops );
    }
}
