/*
 * Supplies an int value; DEFAULT is the shared ConfigTable.INSTANCE.
 */
package unnamed;

public interface ValueHolder3 {
    ConfigTable DEFAULT = ConfigTable.INSTANCE;

    int getValue();
}
