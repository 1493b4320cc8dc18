package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renroza.liquidglass.widgets.R;

/**
 * Builds the app's alert dialogs. Callers fill {@link #params} (title, message, content view,
 * buttons, listeners) directly or through the setters, then call {@link #create} or {@link #show}.
 * Every button dismisses the dialog after its listener ran. Items (or an adapter) show as a list:
 * a plain list dismisses on a tap, a single-choice list keeps the dialog open and marks the tapped
 * item.
 */
public class AlertDialogBuilder {

    public final AlertParams params;
    private final int themeResId;

    /** A theme of 0 takes the context theme's alertDialogTheme. */
    public AlertDialogBuilder(Context context, int themeResId) {
        this.themeResId = resolveTheme(context, themeResId);
        this.params = new AlertParams(new ContextThemeWrapper(context, this.themeResId));
    }

    private static int resolveTheme(Context context, int themeResId) {
        // A resource id has its package in the top byte; anything smaller is not a theme.
        if (((themeResId >>> 24) & 0xff) >= 1) {
            return themeResId;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }

    public AlertDialogBuilder setTitle(int titleId) {
        params.title = params.context.getText(titleId);
        return this;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        params.title = title;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(params.context.getText(textId), listener);
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(params.context.getText(textId), listener);
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }

    /** Builds the dialog from the params without showing it. */
    public AppDialog create() {
        AlertParams p = params;
        AppDialog dialog = new AppDialog(p.context, themeResId);
        if (p.customTitleView != null) {
            dialog.setCustomTitle(p.customTitleView);
        } else if (p.title != null) {
            dialog.setTitle(p.title);
        }
        if (p.icon != null) {
            dialog.setIcon(p.icon);
        } else if (p.iconId != 0) {
            dialog.setIcon(p.iconId);
        }
        if (p.message != null) {
            dialog.setMessage(p.message);
        }
        if (p.view != null) {
            dialog.setView(p.view);
        } else if (p.items != null || p.adapter != null) {
            dialog.setView(createList(p, dialog));
        }
        if (p.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveText, p.positiveListener);
        }
        if (p.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeText, p.negativeListener);
        }
        if (p.neutralText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, p.neutralText, p.neutralListener);
        }
        dialog.setCancelable(p.cancelable);
        if (p.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(p.cancelListener);
        dialog.setOnDismissListener(p.dismissListener);
        if (p.keyListener != null) {
            dialog.setOnKeyListener(p.keyListener);
        }
        return dialog;
    }

    private static ListView createList(AlertParams p, AppDialog dialog) {
        ListView list = new ListView(p.context);
        ListAdapter adapter = p.adapter;
        if (adapter == null) {
            int layout = p.singleChoice
                    ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1;
            adapter = new ArrayAdapter<>(p.context, layout, p.items);
        }
        list.setAdapter(adapter);
        if (p.singleChoice) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (p.checkedItem >= 0) {
                list.setItemChecked(p.checkedItem, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (p.itemListener != null) {
                p.itemListener.onClick(dialog, position);
            }
            if (!p.singleChoice) {
                dialog.dismiss();
            }
        });
        return list;
    }

    /** Builds the dialog and shows it. */
    public AppDialog show() {
        AppDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
