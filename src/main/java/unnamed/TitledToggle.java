/*
 * Immutable value holding two strings and an on/off flag. The constructor whose flag comes first
 * replaces null text with "-", while the other one stores its arguments as given.
 */
package unnamed;

public final class TitledToggle {
    public final String primaryText;
    public final boolean isEnabled;
    public final String secondaryText;

    public TitledToggle(String primaryText, boolean isEnabled, String secondaryText) {
        this.primaryText = primaryText;
        this.isEnabled = isEnabled;
        this.secondaryText = secondaryText;
    }

    /**
     * Example: (true, null, "x") gives primaryText "-", isEnabled true and secondaryText "x".
     */
    public TitledToggle(boolean isEnabled, String primaryText, String secondaryText) {
        this.isEnabled = isEnabled;
        this.primaryText = (primaryText == null) ? "-" : primaryText;
        this.secondaryText = (secondaryText == null) ? "-" : secondaryText;
    }
}
