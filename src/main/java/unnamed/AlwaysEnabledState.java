/*
 * An ObservableToggle whose canProceed check always returns true, whatever its parent or id.
 */
package unnamed;

public final class AlwaysEnabledState extends ObservableToggle {
    @Override
    public final boolean canProceed() {
        return true;
    }

    public AlwaysEnabledState(ParentOwner parent, ConfigArg id) {
        super(parent, id);
    }
}
