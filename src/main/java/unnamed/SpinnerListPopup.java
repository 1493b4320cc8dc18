/*
 * A modal drop-down list popup for a spinner view, anchored to that spinner. show first sizes and
 * places the popup from the spinner's padding, width and layout direction, then opens it, then
 * selects and checks the spinner's current item in the list. Only the call that opens the popup
 * adds a global layout listener to the spinner, and the dismiss listener is given that same layout
 * listener. setAdapter keeps the adapter so updateDropDownWidth can measure content width.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renroza.liquidglass.widgets.R;

public final class SpinnerListPopup extends DropDownPopup implements ListPopup {
    public final SpinnerView spinner;
    public int horizontalOffset;

    public CharSequence promptText;
    public SpinnerDropDownAdapter spinnerAdapter;
    public final Rect tempRect = new Rect();

    public SpinnerListPopup(SpinnerView spinnerView, Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.spinnerStyle, 0);
        spinner = spinnerView;
        mDropDownAnchorView = spinnerView;
        mModal = true;

        PopupWindow tmpPlatformPopup = mPopup;
        tmpPlatformPopup.setFocusable(true);
        // Item clicks go to a PopupDismissHelper built with this popup; the platform popup is made
        // focusable just above.
        mItemClickListener = new PopupDismissHelper(0, this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter2(adapter);
        // Casts only after the adapter has gone to the superclass, so any type other than
        // SpinnerDropDownAdapter throws ClassCastException here.
        spinnerAdapter = (SpinnerDropDownAdapter) adapter;
    }

    @Override
    public final CharSequence getPromptText() {
        return promptText;
    }

    @Override
    public final void setPromptText(CharSequence hintText) {
        promptText = hintText;
    }

    @Override
    public final void setHorizontalOriginalOffset(int offset) {
        horizontalOffset = offset;
    }

    @Override
    public final void show(int direction, int measuredWidth) {
        PopupWindow tmpPlatformPopup = mPopup;
        // Read before show(), so the later test can tell whether this call opened the popup or it
        // was already open.
        boolean wasShowing = tmpPlatformPopup.isShowing();
        updateDropDownWidth();
        // The popup never raises the keyboard, and the list allows a single choice.
        tmpPlatformPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        show();
        DropDownListView dropDownList = mDropDownList;
        dropDownList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dropDownList.setTextDirection(direction);
        dropDownList.setTextAlignment(measuredWidth);
        int position = spinner.getSelectedItemPosition();
        DropDownListView dropDownList2 = mDropDownList;
        // The selection is applied only when the popup is showing and its list exists. The item is
        // checked only when the choice mode is not 0, which holds after CHOICE_MODE_SINGLE is set
        // above.
        if (tmpPlatformPopup.isShowing() && dropDownList2 != null) {
            dropDownList2.setListSelectionHidden(false);
            dropDownList2.setSelection(position);
            if (dropDownList2.getChoiceMode() != 0) {
                dropDownList2.setItemChecked(position, true);
            }
        }
        // Listeners are added only when this call opened the popup, so repeated show calls while
        // it is open do not stack layout listeners.
        if (!wasShowing) {
            SpinnerView spinnerView = spinner;
            ViewTreeObserver vto = spinnerView.getViewTreeObserver();
            if (vto != null) {
                GlobalLayoutListener layoutListener = new GlobalLayoutListener(2, this);
                vto.addOnGlobalLayoutListener(layoutListener);
                PopupDismissListener listener = new PopupDismissListener(this, layoutListener);
                tmpPlatformPopup.setOnDismissListener(listener);
            }
        }

    }


    /**
     * Sets the popup width from the spinner's dropDownWidth, then sets the horizontal offset from
     * spinner padding, horizontalOffset and background padding, mirrored for right-to-left layout.
     */
    public final void updateDropDownWidth() {
        int backgroundOffset;
        PopupWindow tmpPlatformPopup = mPopup;
        Drawable background = tmpPlatformPopup.getBackground();
        SpinnerView spinnerView = spinner;
        Rect tmpRect = spinnerView.tempPadding;
        if (background != null) {
            background.getPadding(tmpRect);
            int layoutDirection = spinnerView.getLayoutDirection();
            // In right-to-left layout (1), the background's right padding is a positive offset;
            // otherwise the left padding is a negative one.
            if (layoutDirection == 1) {
                backgroundOffset = spinnerView.tempPadding.right;
            } else {
                backgroundOffset = -spinnerView.tempPadding.left;
            }
        } else {
            // With no background, the padding and the offset are all zero.
            spinnerView.tempPadding.right = 0;
            backgroundOffset = spinnerView.tempPadding.left = 0;
        }
        int spinnerPaddingLeft = spinnerView.getPaddingLeft();
        int spinnerPaddingRight = spinnerView.getPaddingRight();
        int spinnerWidth = spinnerView.getWidth();
        int dropDownWidth = spinnerView.dropDownWidth;
        // WRAP_CONTENT: the measured content width is capped at the screen width minus
        // background padding, then raised to at least the spinner's inner width. Example: content
        // 500 on a 400-pixel screen with padding 10+10 gives 380.
        if (dropDownWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            int widthMeasureSpecFromAdapter = spinnerView.measureContentWidth(spinnerAdapter, tmpPlatformPopup.getBackground());
            int maxWidth = spinnerView.getContext().getResources().getDisplayMetrics().widthPixels - tmpRect.left - tmpRect.right;
            if (widthMeasureSpecFromAdapter > maxWidth) {
                widthMeasureSpecFromAdapter = maxWidth;
            }
            setWidth(Math.max(widthMeasureSpecFromAdapter, (spinnerWidth - spinnerPaddingLeft) - spinnerPaddingRight));
        } else if (dropDownWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            // MATCH_PARENT gives the spinner width minus its left and right padding; any other
            // value is used below as an explicit width.
            setWidth((spinnerWidth - spinnerPaddingLeft) - spinnerPaddingRight);
        } else {
            setWidth(dropDownWidth);
        }
        if (spinnerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // Right-to-left example: spinner width 300, right padding 10, popup width 200,
            // horizontalOffset 0 and background offset 8 give 300-10-200-0+8 = 98. Left-to-right
            // with left padding 10 and background offset -8 gives 2.
            mDropDownHorizontalOffset = ((spinnerWidth - spinnerPaddingRight) - mDropDownWidth - horizontalOffset) + backgroundOffset;
        } else {
            mDropDownHorizontalOffset = spinnerPaddingLeft + horizontalOffset + backgroundOffset;
        }

    }
}
