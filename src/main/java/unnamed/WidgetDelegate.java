/*
 * Builder bound to a GeneratedMessageBase; it adds nothing to BaseBuilder.
 */
package unnamed;

public final class WidgetDelegate extends BaseBuilder {
    public WidgetDelegate(GeneratedMessageBase message) {
        super(message);
    }
}
