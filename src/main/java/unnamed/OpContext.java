package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Reads the arguments of the op being executed (Compose Operations.OpIterator): the op's ints
 * start at intStart in the owner's int arguments, its objects at objectStart in its object
 * arguments. It also plays Material's ViewOffsetHelper for ViewOffsetBehavior (see below).
 */
public final class OpContext {
    public final ComposeNodeApplier owner;
    public int intStart;
    public int objectStart;

    public OpContext(ComposeNodeApplier owner) {
        this.owner = owner;
    }

    public int getInt(int index) {
        return owner.i[intStart + index];
    }

    public Object getObject(int index) {
        return owner.objectArgs[objectStart + index];
    }

    /** Same as getInt. */
    public int intAt(int index) {
        return getInt(index);
    }

    /** Same as getObject. */
    public Object objectAt(int index) {
        return getObject(index);
    }

    /** Same as getObject. */
    public Object argument(int index) {
        return getObject(index);
    }

    // The view-offset role (Material's ViewOffsetHelper, which R8 merged into this class): the
    // view, where layout last placed it, and the top offset kept from there.

    /** The view whose position is offset. */
    public Object target;
    /** The top and left that layout gave the view before any offset. */
    public int layoutTop;
    public int layoutLeft;
    /** How far the view is moved down from where layout placed it. */
    public int topOffset;

    public OpContext(View view) {
        this.owner = null;
        this.target = view;
    }

    /** Moves the view so that it sits topOffset below where layout placed it. */
    public void apply() {
        View view = (View) target;
        ViewCompat.offsetTopAndBottom(view, topOffset - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, -(view.getLeft() - layoutLeft));
    }
}
