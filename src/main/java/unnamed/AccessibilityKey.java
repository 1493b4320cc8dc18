/*
 * Pairs a fixed label and action category with a mutable enabled flag, and every constructor chain
 * ends in the two-argument one that sets label and category.
 */
package unnamed;

public final class AccessibilityKey
{
    public final String label;
    public boolean enabled;
    public final ActionFunction category;

    public AccessibilityKey( String label )
    {
        // Without an explicit category the key gets KeyDefaults.DEFAULT_ACTION, and enabled stays
        // false until set.
        this( label, KeyDefaults.DEFAULT_ACTION );
    }

    public AccessibilityKey( String label, int marker )
    {
        this( label );
        enabled = true;
    }

    public AccessibilityKey( String label, ActionFunction category )
    {
        this.label = label;
        this.category = category;
    }

    public AccessibilityKey( String label, boolean enabled, ActionFunction category )
    {
        this( label, category );
        this.enabled = enabled;
    }

    @Override
    public String toString()
    {
        return "AccessibilityKey: " + label;
    }
}
