package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list inside a DropDownPopup. It can hide its selection highlight (while the user touches
 * the list) and measure the height its rows need, capped at a maximum.
 */
public class DropDownListView extends ListView {
    /** When true the list never shows a selected row. */
    public boolean listSelectionHidden;
    /** Whether the list takes the focus from its anchor. */
    public final boolean hijackFocus;

    public DropDownListView(Context context, boolean hijackFocus) {
        super(context, null, android.R.attr.dropDownListViewStyle);
        this.hijackFocus = hijackFocus;
        setCacheColorHint(0);
    }

    public void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
    }

    @Override
    public boolean isInTouchMode() {
        // A hidden selection behaves as touch mode, so no row is drawn as selected.
        return (hijackFocus && listSelectionHidden) || super.isInTouchMode();
    }

    @Override
    public boolean hasWindowFocus() {
        return hijackFocus || super.hasWindowFocus();
    }

    /** The posted update of the hover state, null when none is pending (ResolveHoverRunnable). */
    public Runnable pendingHoverUpdate;

    /** While a hover update is pending, the drawable state waits for it. */
    @Override
    protected void drawableStateChanged() {
        if (pendingHoverUpdate != null) {
            return;
        }
        super.drawableStateChanged();
    }

    @Override
    public boolean isFocused() {
        return hijackFocus || super.isFocused();
    }

    @Override
    public boolean hasFocus() {
        return hijackFocus || super.hasFocus();
    }

    /**
     * Height in pixels of the rows measured at widthMeasureSpec, with the dividers and the list's
     * vertical padding, or maxHeight when they need more.
     */
    public int measureHeight(int widthMeasureSpec, int maxHeight) {
        int height = getListPaddingTop() + getListPaddingBottom();
        int dividerHeight = getDividerHeight();
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return height;
        }
        int count = adapter.getCount();
        View child = null;
        int lastType = 0;
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            if (type != lastType) {
                child = null;
                lastType = type;
            }
            child = adapter.getView(i, child, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
                child.setLayoutParams(params);
            }
            int heightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthMeasureSpec, heightSpec);
            child.forceLayout();
            if (i > 0) {
                height += dividerHeight;
            }
            height += child.getMeasuredHeight();
            if (height >= maxHeight) {
                return maxHeight;
            }
        }
        return height;
    }
}
