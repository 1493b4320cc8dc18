/*
 * Dialog click handler for editing one quote, shared by two config screens. Mode 0 serves
 * CustomQuotesConfigActivity with a NamedEntry, and any other mode serves
 * CustomQuotesConfigActivityR with a NamedValue. Both branches read the two fields' text through
 * WidgetHelpers.getTrimmedText and reject an empty quote with a toast. Otherwise they write the
 * text into the item in place, re-sort the host's quote list and refresh its adapter.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivity;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivityR;

import java.util.Collections;

public final class QuoteDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BaseActivity host;
    public final EditText textField;
    public final EditText textField1;
    /**
     * Held as Comparable so one field can carry either entry type; each branch casts it, as it
     * casts host, so the mode must match the objects passed in or a ClassCastException follows.
     */
    public final Comparable item;

    public QuoteDialogClickListener(BaseActivity host, EditText textField, EditText textField1, Comparable item, int mode) {
        this.mode = mode;
        this.host = host;
        this.textField = textField;
        this.textField1 = textField1;
        this.item = item;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        Comparable item = this.item;
        EditText textField1 = this.textField1;
        EditText textField = this.textField;
        BaseActivity host = this.host;
        switch (mode) {
            case 0:
                CustomQuotesConfigActivity customQuotesConfigActivity = (CustomQuotesConfigActivity) host;
                NamedEntry namedEntry = (NamedEntry) item;
                int defaultIndex = CustomQuotesConfigActivity.DEFAULT_INDEX;
                String quoteText = WidgetHelpers.getTrimmedText(textField);
                String quoteValue = WidgetHelpers.getTrimmedText(textField1);
                // TextUtils.isEmpty is true for null or zero length; the edit is then dropped with
                // a toast and the item keeps its old name and value. An empty second field is
                // accepted.
                if (TextUtils.isEmpty(quoteText)) {
                    Toast.makeText(customQuotesConfigActivity, R.string.quote_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                namedEntry.name = quoteText;
                namedEntry.value = quoteValue;
                // The item is edited in place, so the list is re-sorted by the elements' natural
                // order, ascending or reversed by sortAscending, before the adapter is told to
                // redraw.
                if (customQuotesConfigActivity.sortAscending) {
                    Collections.sort(customQuotesConfigActivity.quotes);
                } else {
                    Collections.sort(customQuotesConfigActivity.quotes, Collections.reverseOrder());
                }
                customQuotesConfigActivity.adapter.notifyDataSetChanged();
                return;
            default:
                CustomQuotesConfigActivityR customQuotesConfigActivityR = (CustomQuotesConfigActivityR) host;
                NamedValue namedValue = (NamedValue) item;
                int defaultIndexR = CustomQuotesConfigActivityR.DEFAULT_INDEX;
                String quoteTextR = WidgetHelpers.getTrimmedText(textField);
                String quoteValueR = WidgetHelpers.getTrimmedText(textField1);
                // Same rule as mode 0 for the other screen: an empty quote leaves the NamedValue
                // untouched.
                if (TextUtils.isEmpty(quoteTextR)) {
                    Toast.makeText(customQuotesConfigActivityR, R.string.quote_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                namedValue.name = quoteTextR;
                namedValue.value = quoteValueR;
                if (customQuotesConfigActivityR.sortAscending) {
                    Collections.sort(customQuotesConfigActivityR.quotes);
                } else {
                    Collections.sort(customQuotesConfigActivityR.quotes, Collections.reverseOrder());
                }
                customQuotesConfigActivityR.adapter.notifyDataSetChanged();
                return;
        }
    }
}
