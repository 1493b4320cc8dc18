/*
 * A click listener for the about screen whose action number chooses what a click does. Action 0
 * opens a donation dialog and creates a new BillingManager on the fragment. It also connects each
 * of the dialog's four cards to a new handler with actions 2 to 5, and connects a close button.
 * Action 1 opens the app's store listing and shows a toast if no app can handle the link. Actions
 * 2 to 5 start a purchase for a fixed product id through fragment.billingManager, so they depend
 * on action 0 having set that manager first.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.AnimationUtils;
import com.renroza.liquidglass.widgets.helper.BillingManager;

public final class SupportClickHandler implements View.OnClickListener {
    public final int action;
    public final AboutUsFragment fragment;

    public SupportClickHandler(AboutUsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        AboutUsFragment fragment = this.fragment;
        switch (action) {
            case 0:
                // Does nothing while the fragment is detached, because requireContext would throw
                // in that state.
                if (fragment.getActivity() != null) {
                    View view2 = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_donate, null);
                    
                    AlertDialogBuilder builder = new AlertDialogBuilder(fragment.requireContext(), R.style.MaterialAlertDialog_Rounded);
                    builder.params.view = view2;
                    AppDialog alertDialog = builder.create();
                    alertDialog.show();
                    
                    // A new manager replaces any earlier one each time the dialog opens; the
                    // purchase callback is given both the fragment and the dialog.
                    fragment.billingManager = new BillingManager(fragment.requireContext());
                    fragment.billingManager.setBillingCallback(new PurchaseCallback(fragment, alertDialog));
                    
                    AnimationUtils.addTouchEffect(view2.findViewById(R.id.chocolateCard));
                    AnimationUtils.addTouchEffect(view2.findViewById(R.id.coffeeCard));
                    AnimationUtils.addTouchEffect(view2.findViewById(R.id.pizzaCard));
                    AnimationUtils.addTouchEffect(view2.findViewById(R.id.dinnerCard));
                    
                    // The card handlers read fragment.billingManager at click time, so they use
                    // the manager created just above.
                    view2.findViewById(R.id.chocolateCard).setOnClickListener(new SupportClickHandler(fragment, 2));
                    view2.findViewById(R.id.coffeeCard).setOnClickListener(new SupportClickHandler(fragment, 3));
                    view2.findViewById(R.id.pizzaCard).setOnClickListener(new SupportClickHandler(fragment, 4));
                    view2.findViewById(R.id.dinnerCard).setOnClickListener(new SupportClickHandler(fragment, 5));
                    
                    // The close button gets its own listener, which holds the dialog.
                    view2.findViewById(R.id.donateClose).setOnClickListener(new DialogDismissListener2(alertDialog, 0));
                }
                break;
            case 1:
                try {
                    Uri playStoreUri = Uri.parse("market://details?id=" + fragment.requireContext().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, playStoreUri);
                    // NO_HISTORY keeps the store page off the back stack once the user leaves it;
                    // MULTIPLE_TASK together with NEW_DOCUMENT opens it as a separate task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    fragment.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app handles the market scheme.
                    Toast.makeText(fragment.requireContext(), "Play Store not found!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                fragment.billingManager.launchBillingFlow(fragment.requireActivity(), "rate_app");
                break;
            case 3:
                fragment.billingManager.launchBillingFlow(fragment.requireActivity(), "d_coffee");
                break;
            case 4:
                fragment.billingManager.launchBillingFlow(fragment.requireActivity(), "d_pizza");
                break;
            // Any action above 4 lands here, not only 5.
            default:
                fragment.billingManager.launchBillingFlow(fragment.requireActivity(), "dd_dinner");
                break;
        }
    }
}
