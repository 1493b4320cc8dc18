package unnamed;

import androidx.compose.ui.node.ComposeUiNode;

/** The companion of Compose's ComposeUiNode, which holds a layout node's factory and setters. */
public final class ComposeSettingsHolder {
    private ComposeSettingsHolder() {
    }

    public static final ComposeUiNode.Companion COMPANION = ComposeUiNode.Companion;
}
