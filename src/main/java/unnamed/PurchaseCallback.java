/*
 * Handles billing results for the about screen. A finished purchase dismisses the dialog and, if
 * the fragment still has an activity, runs ThanksTask kind 1 on the UI thread. An error shows the
 * message in a short toast.
 */
package unnamed;

import android.widget.Toast;

import com.renroza.liquidglass.widgets.helper.BillingManager;

public final class PurchaseCallback implements BillingManager.BillingCallback {
    public final AboutUsFragment fragment;
    public final AppDialog dialog;

    public PurchaseCallback(AboutUsFragment fragment, AppDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onPurchaseComplete() {
        this.dialog.dismiss();
        AboutUsFragment fragment = this.fragment;
        // requireActivity throws when the fragment is detached, so the null check returns early
        // instead.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.requireActivity().runOnUiThread(new ThanksTask(fragment, 1));
    }

    @Override
    public final void onPurchaseError(String message) {
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
    }
}
