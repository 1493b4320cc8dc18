package unnamed;

public final class MovableContentOp extends AbstractOp
{
    /**
     * Shared instance declaring zero ints, four objects and one op.
     */
    public static final MovableContentOp DEFAULT = new MovableContentOp( 0, 4, 1 );

    @Override
    public void execute( OpContext op, SlotWriter writer, Tracer tracer, OpState state, Aggregator aggregator )
    {
        // Object slots: 0 composer handle, 1 parent context, 2 content passed to resolveState, 3
        // anchor.
        ContentReference slots = (ContentReference) op.getObject( 2 );
        ContentReference anchor = (ContentReference) op.getObject( 3 );
        int mask = 3 & 1;
        ParentContext applier = (ParentContext) op.getObject( 1 );
        ComposerHandle ref = (ComposerHandle) op.getObject( 0 );
        applier.resolveState( slots );

        RuntimeErrors.report( "Could not resolve state for movable content" );
        throw new SizeOverflowException();
    }

    public MovableContentOp( int ints, int objects, int ops )
    {
        super( ints, objects, ops );
    }
}
