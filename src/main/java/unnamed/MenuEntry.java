package unnamed;

/**
 * An entry of a menu that a MenuCallback3 is told about when it is selected.
 */
public interface MenuEntry {
}
