/*
 * Holds everything an alert dialog is built from: title, message, icon, custom views, and three
 * buttons with their listeners. It also holds the cancel, dismiss and key listeners, and list
 * items with single or multiple choice. Callers set the public fields directly before showing the
 * dialog, as ColorSettingsClickListener does through a builder's params field.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class AlertParams {
    public final ContextThemeWrapper context;
    public final LayoutInflater inflater;
    
    public int themeResId;
    
    public CharSequence title;
    public CharSequence message;
    public Drawable icon;
    public int iconId;
    public View customTitleView;
    public View view;
    
    public CharSequence positiveText;
    public CharSequence negativeText;
    public String neutralText;
    
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener neutralListener;
    
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    
    public boolean cancelable;
    
    public ListAdapter adapter;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemListener;
    
    public boolean multiChoice;
    public boolean singleChoice;
    public int checkedItem;
    
    public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    
    /**
     * Starts with theme 0, no checked item (-1) and cancelable true. The inflater comes from the
     * context's "layout_inflater" system service, so the context must not be null.
     */
    public AlertParams(
            ContextThemeWrapper context) {
        this.themeResId = 0;
        this.checkedItem = -1;
        this.context = context;
        this.cancelable = true;
        this.inflater = (LayoutInflater) context
                .getSystemService("layout_inflater");
    }

    /** Told of the keys pressed while the dialog shows (AlertController.AlertParams.mOnKeyListener). */
    public DialogInterface.OnKeyListener keyListener;
}
