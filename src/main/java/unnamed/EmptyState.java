/*
 * A Stateful placeholder that holds only an active flag: getState always returns null, and
 * toString prints Empty{Active} or Empty{New}.
 */
package unnamed;

public final class EmptyState implements Stateful {

  public final boolean active;

  public EmptyState(boolean active) {
    this.active = active;
  }

  @Override
  public final boolean isActive() {
    return active;
  }

  @Override
  public final ConstantTerminal getState() {
    return null;
  }

  @Override
  public final String toString() {
    return MiscUtils.appendStringAndChar(
        new StringBuilder("Empty{"),
        active ? "Active" : "New",
        '}');
  }
}
