/*
 * Plain mutable holder with public fields and no methods: a parent ViewGroup, content and title
 * views, a MenuBuilder, an ExpandedMenuPresenter, a saved Bundle, a Context, integer counters and
 * boolean flags.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;

public final class LayoutState {
    public boolean isDirty;
    public ViewGroup parent;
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
    public Context insets;
    public int index;
}
