package unnamed;

import java.util.Collections;

/**
 * A semantics block chosen by kind, for the fake nodes of a merging node: 18 sets the role in
 * value, 19 makes value the content description.
 */
public final class ConfigAction implements ConfigBlock {
    public final int kind;
    public final Object value;

    public ConfigAction(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void invoke(SemanticsConfig config) {
        switch (kind) {
            case 18:
                config.properties.set(SemanticsKeys.roleKey, value);
                return;
            case 19:
                config.properties.set(SemanticsKeys.labelsKey, Collections.singletonList(value));
                return;
            default:
                throw new IllegalStateException("ConfigAction kind " + kind);
        }
    }
}
