package unnamed;

/**
 * One element of a modifier chain (Compose Modifier.Element).
 */
public interface ModifierElement extends ComposeModifier {
}
