/*
 * Click handler for the custom quotes screen whose action depends on mode. Mode 0 opens a dialog
 * for adding a quote with quote and author fields, and its positive button hands both fields to a
 * QuoteDialogListener. Any other mode saves and finishes the activity.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivityR;

import java.util.Objects;

public final class QuoteDialogClickListener2 implements View.OnClickListener {
    public final int mode;
    public final CustomQuotesConfigActivityR activity;

    public QuoteDialogClickListener2(CustomQuotesConfigActivityR customQuotesConfigActivity, int mode) {
        this.mode = mode;
        this.activity = customQuotesConfigActivity;
    }

    @Override
    public final void onClick(View v) {
        int dialogTheme = 0;
        switch (mode) {
            case 0 -> {
                int defaultIndex = CustomQuotesConfigActivityR.DEFAULT_INDEX;
                AlertDialogBuilder builder = new AlertDialogBuilder(activity, dialogTheme);
                View view = activity.getLayoutInflater().inflate(R.layout.dialog_add_quote, null);
                // The view is put on the builder's params before create so the dialog uses it as
                // its content. Inflating with a null parent drops the layout root's own layout
                // params.
                builder.params.view = view;
                EditText quoteInput = view.findViewById(R.id.quoteInput);
                EditText authorInput = view.findViewById(R.id.authorInput);
                builder.setTitle(R.string.add_quote);
                // The EditTexts are passed as references, so the listener sees whatever the user
                // has typed by the time the button is pressed.
                builder.setPositiveButton(R.string.add, new QuoteDialogListener(1, activity, quoteInput, authorInput));
                builder.setNegativeButton(17039360, null);
                Dialog dialog = builder.create();
                // requireNonNull throws if the created dialog has no window; elevation is set
                // before show.
                Objects.requireNonNull(dialog.getWindow()).setElevation(10f);
                dialog.show();
            }
            default -> {
                int defaultIndex = CustomQuotesConfigActivityR.DEFAULT_INDEX;
                activity.saveAndFinish();
            }
        }
    }
}
