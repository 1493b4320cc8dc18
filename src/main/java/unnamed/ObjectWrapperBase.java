package unnamed;

/**
 * Both constructors only forward to vj5, one of them with a parent.
 */
public abstract class ObjectWrapperBase extends vj5 {
	public ObjectWrapperBase() {
	}

	public ObjectWrapperBase(final nk5 parent) {
		super(parent);
	}
}
