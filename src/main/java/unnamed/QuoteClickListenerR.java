package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivityR;

import java.util.List;

/**
 * Click handler for a quote row of CustomQuotesConfigActivityR, as QuoteClickListener is for
 * CustomQuotesConfigActivity. Mode 0 opens the edit dialog; any other mode removes the row.
 */
public final class QuoteClickListenerR implements View.OnClickListener {
    public final int mode;
    public final WidgetItemAdapter adapter;
    public final AppItemViewHolder holder;
    private final void removeItem(View view) {
        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder has no current
        // row. Skipping that case avoids a remove at index -1.
        int pos = this.holder.getAdapterPosition();
        if (pos != -1) {
            List items = (List) this.adapter.items;
            // The list shrinks before notifyItemRemoved, so the adapter's count already matches
            // when RecyclerView asks for it.
            items.remove(pos);
            this.adapter.notifyItemRemoved(pos);
        }

    }
    
    final void editQuote(View view) {
        CustomQuotesConfigActivityR activity = (CustomQuotesConfigActivityR)this.adapter.host;
        // The adapter position indexes activity.quotes, so that list must stay in step with the
        // adapter's items.
        int pos = this.holder.getAdapterPosition();
        if (pos == -1) {
            return;
        }
        final NamedValue quote = activity.quotes.get(pos);
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 0);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_add_quote, null);
        dialogBuilder.params.view = dialogView;
        final EditText quoteInput = (EditText)dialogView.findViewById(R.id.quoteInput);
        final EditText authorInput = (EditText)dialogView.findViewById(R.id.authorInput);
        // name fills the quote field and value fills the author field.
        quoteInput.setText((CharSequence)quote.name);
        authorInput.setText((CharSequence)quote.value);
        dialogBuilder.setTitle(R.string.edit_quote);
        dialogBuilder.setPositiveButton(R.string.save, new QuoteDialogClickListener(activity, quoteInput, authorInput, quote, 1));
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        Dialog dialog = dialogBuilder.create();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setElevation(10.0F);
        dialog.show();
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0 -> {
                this.editQuote(view); 
            }
            default -> { 
                this.removeItem(view); 
            }
        }
    }
    
    public QuoteClickListenerR(WidgetItemAdapter adapter, AppItemViewHolder holder, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
    }
}
