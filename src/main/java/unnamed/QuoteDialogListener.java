package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivity;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivityR;

import java.util.Collections;

/**
 * The "Add" button of the add-quote dialog on the two custom quote screens: kind 0 adds a
 * NamedEntry to CustomQuotesConfigActivity, any other kind a NamedValue to
 * CustomQuotesConfigActivityR. Like the edit dialog (QuoteDialogClickListener), an empty trimmed
 * quote adds nothing and shows a toast; the author may be empty. The list is then re-sorted in the
 * screen's order and shown again.
 */
public final class QuoteDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BaseActivity host;
    public final EditText quoteInput;
    public final EditText authorInput;

    public QuoteDialogListener(int kind, BaseActivity host, EditText quoteInput, EditText authorInput) {
        this.kind = kind;
        this.host = host;
        this.quoteInput = quoteInput;
        this.authorInput = authorInput;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String quote = WidgetHelpers.getTrimmedText(quoteInput);
        String author = WidgetHelpers.getTrimmedText(authorInput);
        if (TextUtils.isEmpty(quote)) {
            Toast.makeText(host, R.string.quote_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (kind) {
            case 0: {
                CustomQuotesConfigActivity activity = (CustomQuotesConfigActivity) host;
                activity.quotes.add(new NamedEntry(quote, author));
                if (activity.sortAscending) {
                    Collections.sort(activity.quotes);
                } else {
                    Collections.sort(activity.quotes, Collections.reverseOrder());
                }
                activity.adapter.notifyDataSetChanged();
                break;
            }
            default: {
                CustomQuotesConfigActivityR activity = (CustomQuotesConfigActivityR) host;
                activity.quotes.add(new NamedValue(quote, author));
                if (activity.sortAscending) {
                    Collections.sort(activity.quotes);
                } else {
                    Collections.sort(activity.quotes, Collections.reverseOrder());
                }
                activity.adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
