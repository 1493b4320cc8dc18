package unnamed;

/** A reference to a target that a {@link MutableCallbackHolder} keeps. */
public final class TargetRef {
}
