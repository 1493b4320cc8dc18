package unnamed;

/**
 * Both constructors only forward to ObjectWrapperRoot, one of them with a parent.
 */
public abstract class ObjectWrapperBase extends ObjectWrapperRoot {
	public ObjectWrapperBase() {
	}

	public ObjectWrapperBase(final CompatWindowInsets parent) {
		super(parent);
	}
}
