/*
 * Handles clicks on the custom-quotes config screen, with the behaviour picked by the action code
 * given at construction. Action 0 inflates a dialog with quote and author inputs. Its positive
 * button passes both EditTexts to a QuoteDialogListener. Any other code calls saveAndFinish on the
 * activity.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivity;

public final class CustomQuotesClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick: 0 opens the add-quote dialog, and every other value, negative
     * ones included, saves and finishes.
     */
    public final int action;
    public final CustomQuotesConfigActivity activity;

    public CustomQuotesClickListener(CustomQuotesConfigActivity customQuotesConfigActivity, int action) {
        this.action = action;
        this.activity = customQuotesConfigActivity;
    }

    @Override
    public final void onClick(View view) {
        final CustomQuotesConfigActivity ctx = this.activity;
        switch (this.action) {
            case 0:
                // Asks for a new quote and its author
                AlertDialogBuilder builder = new AlertDialogBuilder(ctx, 0);
                View viewInf = ctx.getLayoutInflater().inflate(R.layout.dialog_add_quote, null);
                // The inflated layout is set on the builder params before create, so the built
                // dialog contains the inputs. The EditTexts are looked up in this same view, so
                // the listener reads what is typed there.
                builder.params.view = viewInf;

                EditText etQuote = (EditText) viewInf.findViewById(R.id.quoteInput);
                EditText etAuthor = (EditText) viewInf.findViewById(R.id.authorInput);

                builder.setTitle(R.string.add_quote);
                builder.setPositiveButton(R.string.add, new QuoteDialogListener(0, ctx, etQuote, etAuthor));
                builder.setNegativeButton(android.R.string.cancel, null);

                Dialog dialog = builder.create();
                // Elevation is set on the window of the already created dialog, just before it is
                // shown.
                dialog.getWindow().setElevation(10.0f);

                // Show the dialog
                dialog.show();
                return;
            default:
                ctx.saveAndFinish();
                return;
        }
    }
}
