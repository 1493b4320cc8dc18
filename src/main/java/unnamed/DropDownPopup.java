/*
 * Shows a list of adapter items in an ExtendedPopupWindow dropped below an anchor view. The
 * constructor reads horizontal and vertical offsets, overlap and background from the
 * ListPopupWindow and PopupWindow style attributes. show() builds the DropDownListView on first
 * use and derives the vertical offset and height from the background padding, the space
 * PopupWindowHelper2 reports and the list's measured height. It then either updates the popup
 * already showing or configures and opens it. dismiss() drops the list so the next show() builds a
 * new one, and setAdapter2 keeps one data-set observer registered on whichever adapter is current;
 * show() expects mDropDownAnchorView to be set.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.appcompat.content.res.AppCompatResources;

public class DropDownPopup implements DropDownInterface {
    public AdapterView.OnItemSelectedListener onItemSelectedListener;
    public Rect mEpicenterBounds;
    public boolean mModal;
    public ListAdapter mAdapter;
    public DropDownListView mDropDownList;
    public boolean mOverlapAnchor;
    public boolean mOverlapAnchorSet;
    public DataSetObserverAdapter mObserver;
    public View mDropDownAnchorView;
    public AdapterView.OnItemClickListener mItemClickListener;
    /**
     * Sizes use -2 for wrap (width follows the anchor, height follows the measured list) and -1
     * for fill; other values are pixels.
     */
    public final int mDropDownHeight;
    public int mDropDownWidth;
    public final int mPopupLayoutType;
    public int mDropDownGravity;
    public final int mUnlimitedHeight;
    public final DropdownRunnable mResizePopupRunnable;
    public final PopupDismissTouchListener mTouchInterceptor;
    public final PopupScrollListener mScrollListener;
    public final DropdownRunnable mShowDropDownRunnable;
    /**
     * Scratch rectangle reused for background padding by show() and setWidth.
     */
    public final Rect mTempRect;
    public final Context mContext;
    public final Handler mHandler;
    public int mDropDownHorizontalOffset;
    public int mDropDownVerticalOffset;
    /**
     * True once the vertical offset came from a style attribute or setVerticalOffset; while false,
     * show() replaces the offset with minus the background's top padding.
     */
    public boolean mDropDownVerticalOffsetSet;
    public final ExtendedPopupWindow mPopup;

    public DropDownPopup(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        this.mDropDownHeight = -2;
        this.mDropDownWidth = -2;
        this.mPopupLayoutType = 1002;
        this.mDropDownGravity = 0;
        this.mUnlimitedHeight = Integer.MAX_VALUE;
        this.mResizePopupRunnable = new DropdownRunnable(this, 1);
        this.mTouchInterceptor = new PopupDismissTouchListener(0, this);
        this.mScrollListener = new PopupScrollListener(this);
        this.mShowDropDownRunnable = new DropdownRunnable(this, 0);
        this.mTempRect = new Rect();
        this.mContext = context;
        // Runnables posted by show() run on the context's main thread.
        this.mHandler = new Handler(context.getMainLooper());
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, androidx.appcompat.R.styleable.ListPopupWindow, defStyleAttr, defStyleRes);
        this.mDropDownHorizontalOffset = obtainStyledAttributes.getDimensionPixelOffset(0, 0);
        int verticalOffset = obtainStyledAttributes.getDimensionPixelOffset(1, 0);
        this.mDropDownVerticalOffset = verticalOffset;
        // A zero attribute leaves the flag clear, so show() may still derive the offset from the
        // background padding.
        if (verticalOffset != 0) {
            this.mDropDownVerticalOffsetSet = true;
        }
        // Each TypedArray is recycled before the next is obtained and must not be read after
        // recycle.
        obtainStyledAttributes.recycle();
        ExtendedPopupWindow extendedPopupWindow = new ExtendedPopupWindow(context, attributeSet, defStyleAttr, defStyleRes);
        this.mPopup = extendedPopupWindow;
        TypedArray popupAttributes = context.obtainStyledAttributes(attributeSet, androidx.appcompat.R.styleable.PopupWindow, defStyleAttr, defStyleRes);
        // Overlap is changed only when the style sets it, leaving the popup's own default
        // otherwise.
        if (popupAttributes.hasValue(2)) {
            extendedPopupWindow.setOverlapAnchor(popupAttributes.getBoolean(2, false));
        }
        int resourceId;
        Drawable drawable;
        // A non-zero resource id is resolved through AppCompatResources. Otherwise the attribute's
        // drawable is read directly.
        if (!popupAttributes.hasValue(0) || (resourceId = popupAttributes.getResourceId(0, 0)) == 0) {
            drawable = popupAttributes.getDrawable(0);
        } else {
            drawable = AppCompatResources.getDrawable(context, resourceId);
        }
        extendedPopupWindow.setBackgroundDrawable(drawable);
        popupAttributes.recycle();
        extendedPopupWindow.setInputMethodMode(1);
    }

    @Override // unnamed.DropDownInterface
    public final void show() {
        int height;
        int padding;
        DropDownListView dropDownListView = this.mDropDownList;
        Context context = this.mContext;
        ExtendedPopupWindow extendedPopupWindow = this.mPopup;
        // The list is created once and kept until dismiss(); a non-modal popup asks it to hijack
        // focus.
        if (dropDownListView == null) {
            DropDownListView createdListView = createDropDownListView(context, !this.mModal);
            this.mDropDownList = createdListView;
            createdListView.setAdapter(this.mAdapter);
            this.mDropDownList.setOnItemClickListener(this.mItemClickListener);
            this.mDropDownList.setFocusable(true);
            this.mDropDownList.setFocusableInTouchMode(true);
            this.mDropDownList.setOnItemSelectedListener(new SpinnerSelectionListener(0, this));
            this.mDropDownList.setOnScrollListener(this.mScrollListener);
            AdapterView.OnItemSelectedListener onItemSelectedListener = this.onItemSelectedListener;
            if (onItemSelectedListener != null) {
                // A caller's listener replaces the internal SpinnerSelectionListener, since the
                // view holds only one selection listener.
                this.mDropDownList.setOnItemSelectedListener(onItemSelectedListener);
            }
            extendedPopupWindow.setContentView(this.mDropDownList);
        } else {
            ViewGroup viewGroup = (ViewGroup) extendedPopupWindow.getContentView();
        }
        Drawable background = extendedPopupWindow.getBackground();
        Rect rect = this.mTempRect;
        // Padding counts the background's top and bottom; e.g. top 8 and bottom 12 give 20 and,
        // unless the offset was set, a vertical offset of -8.
        if (background != null) {
            background.getPadding(rect);
            int top = rect.top;
            padding = rect.bottom + top;
            if (!this.mDropDownVerticalOffsetSet) {
                this.mDropDownVerticalOffset = -top;
            }
        } else {
            rect.setEmpty();
            padding = 0;
        }
        boolean ignoreBottomDecorations = extendedPopupWindow.getInputMethodMode() == 2;
        int maxHeight = PopupWindowHelper2.maxAvailableHeight(extendedPopupWindow, this.mDropDownAnchorView, this.mDropDownVerticalOffset, ignoreBottomDecorations);
        int dropDownHeight = this.mDropDownHeight;
        // Fill height takes all the room PopupWindowHelper2 reports plus the background padding.
        if (dropDownHeight == -1) {
            height = maxHeight + padding;
        } else {
            int widthSpec;
            int dropDownWidth = this.mDropDownWidth;
            // A wrap width measures the list at most the screen width minus the horizontal
            // background padding, e.g. 1080 minus 8 and 8 gives 1064; fill measures at exactly
            // that, and any other value is an exact pixel width.
            if (dropDownWidth == -2) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels - (rect.left + rect.right), View.MeasureSpec.AT_MOST);
            } else if (dropDownWidth == -1) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels - (rect.left + rect.right), View.MeasureSpec.EXACTLY);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(dropDownWidth, View.MeasureSpec.EXACTLY);
            }
            int measureHeight = this.mDropDownList.measureHeight(widthSpec, maxHeight);
            int listPadding;
            // Padding is added only to a list with some height, so an empty list yields a height
            // of 0.
            if (measureHeight > 0) {
                listPadding = this.mDropDownList.getPaddingBottom() + this.mDropDownList.getPaddingTop() + padding;
            } else {
                listPadding = 0;
            }
            height = measureHeight + listPadding;
        }
        boolean noInputMethod = extendedPopupWindow.getInputMethodMode() == 2;
        extendedPopupWindow.setWindowLayoutType(this.mPopupLayoutType);
        // An already showing popup is resized in place, and nothing happens while the anchor is
        // detached from its window.
        if (extendedPopupWindow.isShowing()) {
            if (this.mDropDownAnchorView.isAttachedToWindow()) {
                int width = this.mDropDownWidth;
                if (width == -1) {
                    width = -1;
                } else if (width == -2) {
                    width = this.mDropDownAnchorView.getWidth();
                }
                // For a fill height the window's own width and height are set first. In the
                // noInputMethod mode the height is set to 0 and the measured height goes to
                // update; otherwise the height is set to -1 and stays.
                if (dropDownHeight == -1) {
                    dropDownHeight = noInputMethod ? height : -1;
                    if (noInputMethod) {
                        extendedPopupWindow.setWidth(this.mDropDownWidth == -1 ? -1 : 0);
                        extendedPopupWindow.setHeight(0);
                    } else {
                        extendedPopupWindow.setWidth(this.mDropDownWidth == -1 ? -1 : 0);
                        extendedPopupWindow.setHeight(-1);
                    }
                } else if (dropDownHeight == -2) {
                    dropDownHeight = height;
                }
                extendedPopupWindow.setOutsideTouchable(true);
                // PopupWindow.update treats -1 as keep the current size, so any negative width or
                // height is passed as -1.
                extendedPopupWindow.update(this.mDropDownAnchorView, this.mDropDownHorizontalOffset, this.mDropDownVerticalOffset, width < 0 ? -1 : width, dropDownHeight < 0 ? -1 : dropDownHeight);
                return;
            }
            return;
        }
        // First showing: wrap sizes become the anchor width and measured height, fill stays -1,
        // and the popup is set up with clipping, outside touches and the dismiss touch
        // interceptor.
        int width = this.mDropDownWidth;
        if (width == -1) {
            width = -1;
        } else if (width == -2) {
            width = this.mDropDownAnchorView.getWidth();
        }
        if (dropDownHeight == -1) {
            dropDownHeight = -1;
        } else if (dropDownHeight == -2) {
            dropDownHeight = height;
        }
        extendedPopupWindow.setWidth(width);
        extendedPopupWindow.setHeight(dropDownHeight);
        extendedPopupWindow.setIsClippedToScreen(true);
        extendedPopupWindow.setOutsideTouchable(true);
        extendedPopupWindow.setTouchInterceptor(this.mTouchInterceptor);
        // Applied only when mOverlapAnchorSet is true; otherwise the value read from the style in
        // the constructor stays.
        if (this.mOverlapAnchorSet) {
            extendedPopupWindow.setOverlapAnchor(this.mOverlapAnchor);
        }
        extendedPopupWindow.setEpicenterBounds(this.mEpicenterBounds);
        extendedPopupWindow.showAsDropDown(this.mDropDownAnchorView, this.mDropDownHorizontalOffset, this.mDropDownVerticalOffset, this.mDropDownGravity);
        // Position -1 selects no row.
        this.mDropDownList.setSelection(-1);
        // In touch mode, or when not modal, the selection highlight is hidden and the list is laid
        // out again.
        if (!this.mModal || this.mDropDownList.isInTouchMode()) {
            DropDownListView listView = this.mDropDownList;
            if (listView != null) {
                listView.setListSelectionHidden(true);
                listView.requestLayout();
            }
        }
        if (this.mModal) {
            return;
        }
        // A non-modal popup posts mShowDropDownRunnable to run after the current main-thread work.
        this.mHandler.post(this.mShowDropDownRunnable);
    }

    @Override // unnamed.DropDownInterface
    public final boolean isShowing() {
        return this.mPopup.isShowing();
    }

    public final int getHorizontalOffset() {
        return this.mDropDownHorizontalOffset;
    }

    public final Drawable getBackground() {
        return this.mPopup.getBackground();
    }

    @Override // unnamed.DropDownInterface
    public final void dismiss() {
        ExtendedPopupWindow extendedPopupWindow = this.mPopup;
        // Clearing the content view and the list makes the next show() build a fresh list; the
        // pending resize runnable is removed so it cannot run on a dismissed popup.
        extendedPopupWindow.dismiss();
        extendedPopupWindow.setContentView(null);
        this.mDropDownList = null;
        this.mHandler.removeCallbacks(this.mResizePopupRunnable);
    }

    public final void setBackgroundDrawable(Drawable drawable) {
        this.mPopup.setBackgroundDrawable(drawable);
    }

    @Override // unnamed.DropDownInterface
    public final DropDownListView getListView() {
        return this.mDropDownList;
    }

    public final void setVerticalOffset(int offset) {
        this.mDropDownVerticalOffset = offset;
        this.mDropDownVerticalOffsetSet = true;
    }

    public final void setHorizontalOffset(int offset) {
        this.mDropDownHorizontalOffset = offset;
    }

    public final int getVerticalOffset() {
        // Returns 0 unless the offset was set explicitly or by style, even when show() has derived
        // one from the background padding.
        if (this.mDropDownVerticalOffsetSet) {
            return this.mDropDownVerticalOffset;
        }
        return 0;
    }

    public void setAdapter2(ListAdapter listAdapter) {
        DataSetObserverAdapter dataSetObserverAdapter = this.mObserver;
        // The observer is made once; later calls unregister it from the previous adapter before
        // registering it with the new one, so it is never registered twice. A null adapter leaves
        // it unregistered.
        if (dataSetObserverAdapter == null) {
            this.mObserver = new DataSetObserverAdapter(1, this);
        } else {
            ListAdapter previousAdapter = this.mAdapter;
            if (previousAdapter != null) {
                previousAdapter.unregisterDataSetObserver(dataSetObserverAdapter);
            }
        }
        this.mAdapter = listAdapter;
        if (listAdapter != null) {
            listAdapter.registerDataSetObserver(this.mObserver);
        }
        // An existing list view switches to the new adapter at once; otherwise show() hands the
        // adapter over when it builds the list.
        DropDownListView dropDownListView = this.mDropDownList;
        if (dropDownListView != null) {
            dropDownListView.setAdapter(this.mAdapter);
        }
    }

    /**
     * Public and non-final, so a subclass may override it to supply another list view; show()
     * calls it once per list it builds.
     */
    public DropDownListView createDropDownListView(Context context, boolean hijackFocus) {
        return new DropDownListView(context, hijackFocus);
    }

    /**
     * Stores the content width plus the background's horizontal padding, e.g. 200 with left and
     * right padding 10 becomes 220; without a background the width is stored as given.
     */
    public final void setWidth(int width) {
        Drawable background = this.mPopup.getBackground();
        if (background == null) {
            this.mDropDownWidth = width;
            return;
        }
        Rect rect = this.mTempRect;
        background.getPadding(rect);
        this.mDropDownWidth = rect.left + rect.right + width;
    }
}
