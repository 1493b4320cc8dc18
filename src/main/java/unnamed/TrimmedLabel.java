/*
 * Immutable label entry: a null label becomes empty and others are trimmed, so "  Home " becomes
 * "Home".
 */
package unnamed;

public final class TrimmedLabel {
    public final int widgetId;
    public final boolean enabled;
    public final String label;

    public TrimmedLabel(String label, int widgetId, boolean enabled) {
        this.widgetId = widgetId;
        this.label = label == null? "" : label.trim();
        this.enabled = enabled;
    }
}
