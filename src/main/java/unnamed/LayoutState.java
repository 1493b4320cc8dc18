package unnamed;

import android.os.Bundle;
import android.view.View;

/**
 * Mutable field holder with no behaviour; callers set and read every field directly.
 */
public final class LayoutState {
    public boolean isDirty;
    public LayoutNode parent;
    public boolean isSelected;
    public ExpandedMenuPresenter pageOffset;
    public int count;
    public View contentView;
    public Bundle savedState;
    public int startIndex;
    public int endIndex;
    public View titleView;
    public MenuBuilder scrollState;
    public boolean isVisible;
    public boolean hasFocus;
    public boolean isEnabled;
    public Insets2 insets;
    public int index;
}
