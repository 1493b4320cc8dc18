/*
 * Composition operation with four object slots that resolves movable content state through the
 * parent context held in slot 1. If the state reference in slot 2 cannot be resolved, it reports
 * an error and throws, which ends the operation.
 */
package unnamed;

import kotlin.KotlinNothingValueException;
import androidx.compose.runtime.MovableContentStateReference;
import androidx.compose.runtime.ControlledComposition;

public final class MovableContentOp extends AbstractOp
{
    /**
     * Shared instance built with no int arguments, four object arguments and one op.
     */
    public static final MovableContentOp DEFAULT = new MovableContentOp( 0, 4, 1 );

    @Override
    public void execute( OpContext op, SlotWriter writer, Tracer tracer, OpState state, Aggregator aggregator )
    {
        MovableContentStateReference slots = (MovableContentStateReference) op.getObject( 2 );
        MovableContentStateReference anchor = (MovableContentStateReference) op.getObject( 3 );
        int mask = 3 & 1;
        ParentContext applier = (ParentContext) op.getObject( 1 );
        ControlledComposition ref = (ControlledComposition) op.getObject( 0 );
        Object resolved = applier.resolveState( slots );

        if ( resolved == null )
        {
            ErrorReporter.report( "Could not resolve state for movable content" );
            throw new KotlinNothingValueException();
        }
    }

    public MovableContentOp( int ints, int objects, int ops )
    {
        super( ints, objects, ops );
    }
}
