/*
 * Click handler that swaps two buttons for a progress indicator and asks for one runtime
 * permission, chosen by kind.
 */
package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.MainActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class PermissionRequestClickListener implements View.OnClickListener {
    public final int kind;

    public final MainActivity activity;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final CircularProgressIndicator progressIndicator;

    public PermissionRequestClickListener(MainActivity activity, MaterialButton primaryButton, MaterialButton secondaryButton, CircularProgressIndicator progressIndicator, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.progressIndicator = progressIndicator;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 asks for ACTIVITY_RECOGNITION with request code 2002; every other value asks for
        // BLUETOOTH_CONNECT with 2001, so the result can be told apart by its code.
        switch (this.kind) {
            default: {
                // Both buttons are hidden before the request so they cannot be tapped again while
                // it is pending; nothing here shows them again, so that is left to whatever
                // handles the result.
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
                progressIndicator.setVisibility(View.VISIBLE);
                PermissionChecker.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 2001);
                return;
            }
            case 0: {
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
                progressIndicator.setVisibility(View.VISIBLE);
                PermissionChecker.requestPermissions(activity, new String[]{"android.permission.ACTIVITY_RECOGNITION"}, 2002);
                return;
            }
        }
    }
}
