/*
 * Holds the state for building an alert dialog: title, message, icon, list adapter, custom view
 * and the three buttons, plus the views these are later bound to. The constructor reads layout
 * resource ids and a title flag from the alert-dialog style. It also sets up a click dispatcher
 * and a button handler, and requests a window feature through the dialog's delegate. setButton
 * turns a listener into a Message on the button handler and stores it, with the label, in the slot
 * picked by the button id. The static helpers check a view tree for text editors and swap a
 * ViewStub or placeholder for its replacement.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.renroza.liquidglass.widgets.R;

import java.lang.ref.WeakReference;

public final class AlertParams2
{
    public final int buttonPanelLayoutResId;
    public boolean singleChoice = false;
    public int selectedIndex = 0;
    public int checkedItem = -1;

    public CharSequence title;
    public CharSequence message;

    public ListView listView;

    public View customView;

    public ListAdapter adapter;

    public CharSequence positiveButtonText;
    public Message positiveButtonMessage;
    public CharSequence negativeButtonText;
    public Message negativeButtonMessage;
    public CharSequence neutralButtonText;
    public Message neutralButtonMessage;

    public NestedScrollView scrollView;

    public Drawable icon;

    public final Context context;

    public final AppDialog dialogInterface;

    public final Window window;

    public final int listItemLayoutResId;
    public final int listLayoutResId;
    public final ViewClickDispatcher2 handler;

    public final ButtonHandler messageHandler;

    public final boolean showTitle;

    public final int layoutResId;

    public View customPanel;
    public TextView titleView;
    public TextView messageView;
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;
    public ImageView iconView;

    public AlertParams2(final Context context, final AppDialog dialogInterface, final Window window)
    {
        this.handler = new ViewClickDispatcher2(1, this);
        this.context = context;
        this.dialogInterface = dialogInterface;
        this.window = window;
        final ButtonHandler messageHandler = new ButtonHandler();
        // The handler reaches the dialog only through a WeakReference, so a message waiting in the
        // handler does not by itself keep the dialog from being garbage collected.
        messageHandler.dialogRef = new WeakReference<>(dialogInterface);
        this.messageHandler = messageHandler;
        // With a null AttributeSet, only the theme's alertDialogStyle and the style it points to
        // supply values. Ids missing there come back as 0, and showTitle defaults to true.
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes((AttributeSet)null, R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        this.layoutResId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.getResourceId(2, 0);
        this.buttonPanelLayoutResId = obtainStyledAttributes.getResourceId(4, 0);
        obtainStyledAttributes.getResourceId(5, 0);
        this.listLayoutResId = obtainStyledAttributes.getResourceId(7, 0);
        this.listItemLayoutResId = obtainStyledAttributes.getResourceId(3, 0);
        this.showTitle = obtainStyledAttributes.getBoolean(6, true);
        obtainStyledAttributes.getDimensionPixelSize(1, 0);
        // The TypedArray must be recycled only after the last read, so every needed value is
        // copied into a field first.
        obtainStyledAttributes.recycle();
        dialogInterface.getDelegate().requestWindowFeature(1);
    }

    /**
     * Returns true if the view or any descendant reports itself as a text editor. The search is
     * depth first, visiting children from last to first and stopping at the first match. A view
     * that is neither an editor nor a ViewGroup yields false.
     */
    public static boolean canTakeTextInput(final View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup)view;
            int i = viewGroup.getChildCount();
            while (i > 0) {
                final View child = viewGroup.getChildAt(i - 1);
                --i;
                if (canTakeTextInput(child)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * With no first view, the second view is used, inflated first if it is a ViewStub. Otherwise
     * the second view is detached from its parent so only the first stays in the layout, and the
     * first is inflated if it is a stub. If both are null, the result is null. A result that is
     * not a ViewGroup throws ClassCastException at the cast.
     */
    public static ViewGroup inflateOrReplace(View inflate, final View view) {
        if (inflate == null) {
            if (view instanceof ViewStub) {
                inflate = ((ViewStub)view).inflate();
            }
            else {
                inflate = view;
            }
            return (ViewGroup)inflate;
        }
        if (view != null) {
            final ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup)parent;
                viewGroup.removeView(view);
            }
        }
        if (inflate instanceof ViewStub) {
            inflate = ((ViewStub)inflate).inflate();
        }
        return (ViewGroup)inflate;
    }

    /**
     * Stores a button label and its click Message. Ids -1, -2 and -3 select the positive, negative
     * and neutral slots. A null listener leaves the stored message null. Any other id goes to
     * Checks.fail with nothing stored. Calling again with the same id overwrites the earlier label
     * and message.
     */
    public final void setButton(final int n, final CharSequence charSequence, final DialogInterface.OnClickListener listener) {
        final Message obtainMessage;
        if (listener != null) {
            obtainMessage = this.messageHandler.obtainMessage(n, listener);
        }
        else {
            obtainMessage = null;
        }
        if (n != -3) {
            if (n != -2) {
                if (n == -1) {
                    this.positiveButtonText = charSequence;
                    this.positiveButtonMessage = obtainMessage;
                    return;
                }
                Checks.fail("Button does not exist");
            }
            else {
                this.negativeButtonText = charSequence;
                this.negativeButtonMessage = obtainMessage;
            }
        }
        else {
            this.neutralButtonText = charSequence;
            this.neutralButtonMessage = obtainMessage;
        }
    }
}
