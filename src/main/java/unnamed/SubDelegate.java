package unnamed;

/**
 * Final subclass with no members; all behaviour comes from BaseDelegate.
 */
public final class SubDelegate extends BaseDelegate {
}
