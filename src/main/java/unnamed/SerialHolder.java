/*
 * Serializable subclass of HolderBase that adds no members of its own.
 */
package unnamed;

import java.io.Serializable;

public final class SerialHolder extends HolderBase implements Serializable {
}
