package unnamed;

/**
 * Final subclass with no members; all behaviour comes from BaseBuilder.
 */
public final class SubDelegate extends BaseBuilder {
}
