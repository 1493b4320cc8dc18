package unnamed;

import android.view.View;

/**
 * The children that RecyclerView's bounds check walks (its ViewBoundsCheck.Callback): the child
 * laid out at an index.
 */
public interface ChildViewProvider {
    View getChildView(int index);
}
