/*
 * Runs one settings-screen action against the host fragment, chosen by the code given at
 * construction. Codes 0, 1 and 5 call fragment methods, and 2 opens accessibility settings through
 * a result launcher. Codes 3 and 4 open external email and social-profile screens, and 6 shows a
 * thanks dialog.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.renroza.liquidglass.widgets.R;

public final class SettingsActionRunnable implements Runnable {
    public final int action;
    public final SettingsFragment host;

    public SettingsActionRunnable(SettingsFragment settingsFragment, int action) {
        this.action = action;
        this.host = settingsFragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        SettingsFragment settingsFragment = this.host;
        switch (action) {
            case 0: {
                int iconColor = SettingsFragment.DEFAULT_ICON_COLOR;
                settingsFragment.refreshHealthConnectStatus();
                return;
            }
            case 1: {
                int iconColor = SettingsFragment.DEFAULT_ICON_COLOR;
                settingsFragment.showReviewPrompt();
                return;
            }
            case 2: {
                int iconColor = SettingsFragment.DEFAULT_ICON_COLOR;
                Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                // Launched through the accessibility-settings launcher (healthPermissionLauncher,
                // whose result reads the accessibility switch again) rather than startActivity,
                // unlike the other cases here.
                settingsFragment.healthPermissionLauncher.launch(intent, null);
                return;
            }
            case 3: {
                int iconColor = SettingsFragment.DEFAULT_ICON_COLOR;
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // SENDTO with a mailto URI limits the chooser to apps that handle email, with the
                // subject already filled in.
                intent.setData(Uri.parse("mailto:support@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Liquid Glass Widgets");
                settingsFragment.startActivity(Intent.createChooser(intent, "Send email..."));
                return;
            }
            case 4: {
                int iconColor = SettingsFragment.DEFAULT_ICON_COLOR;
                try {
                    // getPackageInfo serves only as an installed check. It throws
                    // NameNotFoundException when the package is absent, so the app-scheme link is
                    // tried only when the app exists.
                    settingsFragment.requireContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
                    settingsFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleStudio")));
                    return;
                } catch (PackageManager.NameNotFoundException ignored) {
                    // Twitter app not installed: fall back to the web profile
                    settingsFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.com/ExampleStudio")));
                    return;
                }
            }
            case 5: {
                int iconColor = SettingsFragment.DEFAULT_ICON_COLOR;
                settingsFragment.shareApp();
                return;
            }
            case 6: {
                int iconColor = SettingsFragment.DEFAULT_ICON_COLOR;
                // Inflated without a parent because the dialog supplies its own container. The
                // view is handed to the builder as the dialog's content.
                View inflate = LayoutInflater.from(settingsFragment.requireContext()).inflate(R.layout.dialog_thanks, null);
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(settingsFragment.requireContext(), R.style.MaterialAlertDialog_Rounded);
                alertDialogBuilder.params.view = inflate;
                AppDialog create = alertDialogBuilder.create();
                create.show();
                // The close button's listener is given the exact dialog instance returned by
                // create, and it is wired only once that dialog is showing.
                inflate.findViewById(R.id.dialogClose).setOnClickListener(new DialogDismissListener2(create, 11));
                return;
            }
            default: {
                int iconColor = SettingsFragment.DEFAULT_ICON_COLOR;
                settingsFragment.isAdded();
                return;
            }
        }
    }
}
