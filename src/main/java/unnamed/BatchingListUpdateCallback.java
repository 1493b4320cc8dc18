/*
 * Keeps at most one pending run of inserts, removals or changes in type, position and count. Each
 * call that adjoins the run grows it; any other call first flushes the run to the delegate. Moves
 * always flush and then pass straight through. Callers must call dispatchPending after their last
 * update, or the final run never reaches the delegate.
 */
package unnamed;

/**
 * A callback that merges consecutive insert, remove and change notifications of adjoining
 * ranges and forwards them to a delegate as one batch.
 */
public final class BatchingListUpdateCallback implements DiffUpdateCallback {
	
	final public DiffUpdateCallback delegate;
	
	/**
	 * TYPE_NONE means nothing is buffered; position and count are meaningful only while type holds
	 * another value, and -1 marks them as not yet set.
	 */
	public int type = TYPE_NONE;
	public int position = -1;
	public int count = -1;
	
    
    public BatchingListUpdateCallback(DiffUpdateCallback transform) {
		super();
		this.delegate = transform;
	}
    
    /**
     * Resets type to TYPE_NONE after sending, so a second call in a row sends nothing.
     */
    public void dispatchPending() {
        if (type == TYPE_NONE) {
            return;
        }
        switch (type) {
            case TYPE_ADD:
                delegate.onInserted(position, count);
                break;
            case TYPE_REMOVE:
            	delegate.onRemoved(position, count);
                break;
            case TYPE_CHANGE:
            	delegate.onChanged(position, count);
                break;
        }
        type = TYPE_NONE;
    }
    
    

    @Override
    public void onInserted(int position, int count) {
        // Merges when the new insert starts inside the pending block or right after it; e.g.
        // pending (5,3) then insert (8,2) becomes (5,5).
        if (type == TYPE_ADD
                && position >= this.position
                && position <= this.position + this.count) {
            this.count += count;
            this.position = Math.min(position, this.position);
            return;
        }
        dispatchPending();
        this.position = position;
        this.count = count;
        this.type = TYPE_ADD;
    }

    @Override
    public void onRemoved(int position, int count) {
        // Merges when the pending removal's start lies within the new removal's span, because
        // later items have shifted down to the new start; e.g. pending (5,2) then remove (3,2)
        // becomes (3,4).
        if (type == TYPE_REMOVE
                && this.position >= position
                && this.position <= position + count) {
            this.count += count;
            this.position = position;
            return;
        }
        dispatchPending();
        this.position = position;
        this.count = count;
        this.type = TYPE_REMOVE;
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // Moves are never merged, so the buffered run is flushed first to keep the delegate's
        // events in order.
        dispatchPending();
        delegate.onMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count) {
    	// Merges changes that overlap or touch into their union; e.g. pending (2,3), which ends at
    	// 5, then change (5,2), which ends at 7, gives position 2 and count 7-2=5.
    	if (type == TYPE_CHANGE
                && position <= this.position + this.count
                && position + count >= this.position) {
            int previousEnd = this.position + this.count;
            this.position = Math.min(position, this.position);
            this.count = Math.max(previousEnd, position + count) - this.position;
            return;
        }
        dispatchPending();
        this.position = position;
        this.count = count;
        
        type = TYPE_CHANGE;
    }
    
    private static final int TYPE_NONE = 0;
    private static final int TYPE_ADD = 1;
    private static final int TYPE_REMOVE = 2;
    private static final int TYPE_CHANGE = 3;
    
	
}
