package unnamed;

/**
 * Reads the arguments of the op being executed (Compose Operations.OpIterator): the op's ints
 * start at intStart in the owner's int arguments, its objects at objectStart in its object
 * arguments.
 */
public final class OpContext {
    public final ComposeNodeApplier owner;
    public int intStart;
    public int objectStart;

    public OpContext(ComposeNodeApplier owner) {
        this.owner = owner;
    }

    public int getInt(int index) {
        return owner.i[intStart + index];
    }

    public Object getObject(int index) {
        return owner.objectArgs[objectStart + index];
    }

    /** Same as getInt. */
    public int intAt(int index) {
        return getInt(index);
    }

    /** Same as getObject. */
    public Object objectAt(int index) {
        return getObject(index);
    }

    /** Same as getObject. */
    public Object argument(int index) {
        return getObject(index);
    }
}
