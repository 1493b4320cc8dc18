/*
 * Handles billing results for the settings screen: a completed purchase closes the dialog and
 * queues settings action 6 on the UI thread, and an error shows a short toast.
 */
package unnamed;

import android.widget.Toast;

import com.renroza.liquidglass.widgets.helper.BillingManager;

public final class PurchaseCallback2 implements BillingManager.BillingCallback {
    public final SettingsFragment fragment;
    public final AppDialog dialog;

    public PurchaseCallback2(SettingsFragment fragment, AppDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onPurchaseComplete() {
        // The dialog is dismissed first, even if the fragment has lost its activity.
        dialog.dismiss();
        SettingsFragment fragment = this.fragment;
        int iconColor = SettingsFragment.DEFAULT_ICON_COLOR;
        // A detached fragment has no activity to post to, so completion stops here.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.requireActivity().runOnUiThread(new SettingsActionRunnable(fragment, 6));
    }

    @Override
    public void onPurchaseError(String message) {
        // requireContext throws IllegalStateException if the fragment is detached when the error
        // arrives.
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
    }
}
