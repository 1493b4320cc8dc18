/*
 * Serves every click on the settings screen with one listener class. The integer given to the
 * constructor picks a branch, and onClick switches on it to show dialogs, start activities, send
 * share or email intents, or start purchases. Every branch acts on the SettingsFragment passed in
 * at construction. Branch 8 creates the fragment's BillingManager, which branches 25 to 28 call,
 * so those branches need branch 8 to have run first. Codes not matched, including negatives, open
 * the tap-action configuration screen.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.DockConfigActivity;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.activities.HealthConnectActivity;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.TapActionConfigurationsActivity;
import com.renroza.liquidglass.widgets.activities.WeatherSettingsActivity;
import com.renroza.liquidglass.widgets.activities.WidgetSizeControlActivity;
import com.renroza.liquidglass.widgets.helper.BillingManager;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.google.android.material.snackbar.Snackbar;

/**
 * Click handler shared by the settings screen; {@code $r8$classId} selects the action.
 */
public final class WidgetSettingsClickListener implements View.OnClickListener {
    /**
     * Branch selector read by onClick; it is fixed at construction, so one instance always
     * performs the same action.
     */
    public final /* synthetic */ int $r8$classId;
    /**
     * The fragment each branch reads from and acts on; it is also handed to the nested listeners
     * that the branches create.
     */
    public final /* synthetic */ SettingsFragment this$0;

    public /* synthetic */ WidgetSettingsClickListener(SettingsFragment permissionCheckScreen, int i) {
        this.$r8$classId = i;
        this.this$0 = permissionCheckScreen;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment permissionCheckScreen = this.this$0;
        switch (this.$r8$classId) {
            case 0:
                // healthSourceReady picks between a source chooser and a prompt to connect Health
                // Connect first; both paths check isAdded because requireContext throws once the
                // fragment is detached.
                if (permissionCheckScreen.healthSourceReady) {
                    if (permissionCheckScreen.isAdded()) {
                        boolean stepsFromHealthConnect = HealthData.stepsFromHealthConnect(permissionCheckScreen.requireContext());
                        CharSequence[] sources = {"Health Connect  (watch and phone)", "Phone sensor  (this phone only)"};
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(permissionCheckScreen.requireContext(), 0);
                        AlertParams alertParams = alertDialogBuilder.params;
                        alertParams.title = "Step data source";
                        StepSourceListener stepSourceListener = new StepSourceListener(permissionCheckScreen, 1);
                        alertParams.items = sources;
                        alertParams.itemListener = stepSourceListener;
                        // Item 0 is Health Connect and item 1 is the phone sensor, so the current
                        // source is pre-checked; for example, stepsFromHealthConnect false gives
                        // checkedItem 1.
                        alertParams.checkedItem = !stepsFromHealthConnect ? 1 : 0;
                        alertParams.singleChoice = true;
                        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
                        alertDialogBuilder.show();
                    }
                } else if (permissionCheckScreen.isAdded()) {
                    AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(permissionCheckScreen.requireContext(), 0);
                    AlertParams alertParams2 = alertDialogBuilder2.params;
                    alertParams2.title = "Connect Health Connect first";
                    alertParams2.message = "Your step widgets are counting with this phone's own sensor, which only counts while the phone is on you.\n\nConnect Health Connect to use your watch's count instead — then you can switch between the two here.";
                    alertDialogBuilder2.setPositiveButton("Connect", new StepSourceListener(permissionCheckScreen, 0));
                    alertDialogBuilder2.setNegativeButton(android.R.string.cancel, null);
                    alertDialogBuilder2.show();
                }
                return;
            case 1:
                // Labels and patterns are parallel arrays: entry i of one belongs to entry i of
                // the other, and the loop below searches only the patterns.
                String[] formatLabels = {"dd MMMM yyyy  (e.g. 31 March 2026)", "MMMM dd yyyy  (e.g. March 31 2026)", "yyyy MMMM dd  (e.g. 2026 March 31)"};
                String[] formatPatterns = {"dd MMMM yyyy", "MMMM dd yyyy", "yyyy MMMM dd"};
                String currentFormat = permissionCheckScreen.prefs.getString("widget_date_format", "dd MMMM yyyy");
                int selectedFormat = 0;
                // Finds the stored pattern's index to pre-check it; for example, a stored MMMM dd
                // yyyy matches at index 1, while a missing or unknown value leaves index 0, which
                // is also the default pattern.
                for (int index = 0; index < 3; index++) {
                    if (formatPatterns[index].equals(currentFormat)) {
                        selectedFormat = index;
                        break;
                    }
                }
                // A one-element array used as a mutable slot: the same array goes to the item
                // listener and to the Apply listener, so both share one index seeded with the
                // current format.
                int[] selection = {selectedFormat};
                AlertDialogBuilder dateFormatBuilder = new AlertDialogBuilder(permissionCheckScreen.requireContext(), R.style.RoundedColorPickerDialog);
                AlertParams alertParams3 = dateFormatBuilder.params;
                alertParams3.title = "Date Format";
                DialogClickListener dialogClickListener = new DialogClickListener(7, selection);
                alertParams3.items = formatLabels;
                alertParams3.itemListener = dialogClickListener;
                alertParams3.checkedItem = selectedFormat;
                alertParams3.singleChoice = true;
                dateFormatBuilder.setPositiveButton("Apply", new DateFormatApplyListener(5, permissionCheckScreen, formatPatterns, selection));
                dateFormatBuilder.setNegativeButton("Cancel", null);
                dateFormatBuilder.show();
                return;
            case 2:
                // Opens the store page for this package; the catch handles devices where no
                // activity accepts the market scheme and shows a toast instead.
                try {
                    Uri marketUri = Uri.parse("market://details?id=" + permissionCheckScreen.requireContext().getPackageName());
                    Intent intent = new Intent("android.intent.action.VIEW", marketUri);
                    // NO_HISTORY keeps the store page off the back stack, while NEW_DOCUMENT
                    // together with MULTIPLE_TASK opens it in a task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    permissionCheckScreen.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(permissionCheckScreen.requireContext(), "Play Store not found!", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 3:
                permissionCheckScreen.helpFaqHandler.showHelpFaq();
                return;
            case 4:
                permissionCheckScreen.tutorialHandler.showTutorial();
                return;
            case 5:
                permissionCheckScreen.welcomeOfferHandler.showWelcomeOffer();
                return;
            case 6:
                // Only MainActivity provides openAboutUs, so nothing happens when the host is
                // another activity or the fragment is detached, because a null activity fails
                // instanceof.
                if (permissionCheckScreen.getActivity() instanceof MainActivity) {
                    ((MainActivity) permissionCheckScreen.getActivity()).openAboutUs(view);
                }
                return;
            case 7:
                // Plain-text share through a chooser, with a store link built from this package
                // name.
                Intent intent3 = new Intent("android.intent.action.SEND");
                intent3.setType("text/plain");
                intent3.putExtra("android.intent.extra.TEXT", "Check out this amazing app: https://play.google.com/store/apps/details?id=" + permissionCheckScreen.requireContext().getPackageName());
                permissionCheckScreen.startActivity(Intent.createChooser(intent3, "Share via"));
                return;
            case 8:
                // A detached fragment has no activity, so the donate dialog is not built.
                if (permissionCheckScreen.getActivity() != null) {
                    View donateView = LayoutInflater.from(permissionCheckScreen.requireContext()).inflate(R.layout.dialog_donate, null);
                    AlertDialogBuilder donateBuilder = new AlertDialogBuilder(permissionCheckScreen.requireContext(), R.style.MaterialAlertDialog_Rounded);
                    donateBuilder.params.view = donateView;
                    AppDialog donateDialog = donateBuilder.create();
                    donateDialog.show();
                    // Each time the dialog opens, a new BillingManager replaces any earlier one;
                    // its callback is built with this dialog, and the four card listeners below,
                    // with codes 25 to 28, call this manager.
                    permissionCheckScreen.billingManager = new BillingManager(permissionCheckScreen.requireContext());
                    permissionCheckScreen.billingManager.setBillingCallback(new PurchaseCallback2(permissionCheckScreen, donateDialog));
                    SettingsFragment.applyTouchFeedback(donateView.findViewById(R.id.chocolateCard));
                    SettingsFragment.applyTouchFeedback(donateView.findViewById(R.id.coffeeCard));
                    SettingsFragment.applyTouchFeedback(donateView.findViewById(R.id.pizzaCard));
                    SettingsFragment.applyTouchFeedback(donateView.findViewById(R.id.dinnerCard));
                    donateView.findViewById(R.id.chocolateCard).setOnClickListener(new WidgetSettingsClickListener(permissionCheckScreen, 25));
                    donateView.findViewById(R.id.coffeeCard).setOnClickListener(new WidgetSettingsClickListener(permissionCheckScreen, 26));
                    donateView.findViewById(R.id.pizzaCard).setOnClickListener(new WidgetSettingsClickListener(permissionCheckScreen, 27));
                    donateView.findViewById(R.id.dinnerCard).setOnClickListener(new WidgetSettingsClickListener(permissionCheckScreen, 28));
                    donateView.findViewById(R.id.donateClose).setOnClickListener(new DialogDismissListener2(donateDialog, 10));
                }
                return;
            case 9:
                // Codes 9 and 10 both pass the clicked view to the same social-link handler.
                permissionCheckScreen.handleSocialClick(view);
                return;
            case 10:
                permissionCheckScreen.handleSocialClick(view);
                return;
            case 11:
                // With a null view the email chooser opens at once; otherwise the view fades to
                // 0.7 alpha over 100 ms, and AnimationEndAction with code 2 runs when the fade
                // ends.
                if (view == null) {
                    Intent intent4 = new Intent("android.intent.action.SENDTO");
                    intent4.setData(Uri.parse("mailto:support@studio.example"));
                    intent4.putExtra("android.intent.extra.SUBJECT", "Feedback for Liquid Glass Widgets");
                    permissionCheckScreen.startActivity(Intent.createChooser(intent4, "Send email..."));
                    return;
                }
                view.animate().alpha(0.7f).setDuration(100L).withEndAction(new AnimationEndAction(permissionCheckScreen, view, 2)).start();
                return;
            case 12:
                // Same pattern as code 11: a null view goes straight to showReviewPrompt, while a
                // real view fades first and hands over to AnimationEndAction with code 1.
                if (view == null) {
                    permissionCheckScreen.showReviewPrompt();
                    return;
                } else {
                    view.animate().alpha(0.7f).setDuration(100L).withEndAction(new AnimationEndAction(permissionCheckScreen, view, 1)).start();
                    return;
                }
            case 13:
                permissionCheckScreen.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.studio.example/PrivacyPolicy/LiquidGlassWidgets/")));
                return;
            case 14:
                // Requires the host activity to be MainActivity; any other host makes this cast
                // throw ClassCastException.
                MainActivity activity = (MainActivity) permissionCheckScreen.requireActivity();
                View whatsNewView = activity.getLayoutInflater().inflate(R.layout.layout_whats_new, null);
                AlertDialogBuilder whatsNewBuilder = new AlertDialogBuilder(activity, R.style.MaterialAlertDialog_Rounded);
                whatsNewBuilder.params.view = whatsNewView;
                whatsNewBuilder.setPositiveButton("Close", new DialogClickListener(2, activity));
                AppDialog whatsNewDialog = whatsNewBuilder.create();
                // The window is styled before show; its width is 85% of the screen, so a screen
                // 1080 px wide gives (int)(1080 × 0.85) = 918 px.
                if (whatsNewDialog.getWindow() != null) {
                    whatsNewDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_glass_bg);
                    WindowManager.LayoutParams attributes = whatsNewDialog.getWindow().getAttributes();
                    attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85d);
                    whatsNewDialog.getWindow().setAttributes(attributes);
                }
                whatsNewDialog.show();
                // The title view exists only after show, so it is looked up here and recoloured
                // white if present.
                TextView textView = whatsNewDialog.findViewById(androidx.appcompat.R.id.alertTitle);
                if (textView != null) {
                    textView.setTextColor(activity.getColor(R.color.white));
                    return;
                }
                return;
            case 15:
                Intent intent5 = new Intent("android.intent.action.SEND");
                // The message/rfc822 type steers the chooser toward email apps, and the recipient,
                // subject and body are filled in beforehand.
                intent5.setType("message/rfc822");
                intent5.putExtra("android.intent.extra.EMAIL", new String[]{"support@studio.example"});
                intent5.putExtra("android.intent.extra.SUBJECT", "Widget Idea");
                intent5.putExtra("android.intent.extra.TEXT", "I have an amazing widget idea...");
                permissionCheckScreen.startActivity(Intent.createChooser(intent5, "Send email..."));
                return;
            case 16:
                permissionCheckScreen.startActivity(new Intent(permissionCheckScreen.requireContext(), MusicAppSelectActivity.class));
                return;
            case 17:
                // Starts a fresh license check and confirms it on the root view; a duration of 0
                // is Snackbar.LENGTH_LONG.
                LicenseState.forceRecheck(permissionCheckScreen.requireContext());
                Snackbar.make(permissionCheckScreen.rootView, permissionCheckScreen.rootView.getResources().getText(R.string.verify_purchase_started), 0).show();
                return;
            case 18:
                permissionCheckScreen.startActivity(new Intent(permissionCheckScreen.requireContext(), HealthConnectActivity.class));
                return;
            case 19:
                // Codes 19 and 20 are the same call with opposite flags.
                permissionCheckScreen.setStepSourceEnabled(false);
                return;
            case 20:
                permissionCheckScreen.setStepSourceEnabled(true);
                return;
            case 21:
                permissionCheckScreen.startActivity(new Intent(permissionCheckScreen.requireContext(), GlassWallpaperActivity.class));
                return;
            case 22:
                permissionCheckScreen.startActivity(new Intent(permissionCheckScreen.requireContext(), WidgetSizeControlActivity.class));
                return;
            case 23:
                permissionCheckScreen.startActivity(new Intent(permissionCheckScreen.requireContext(), WeatherSettingsActivity.class));
                return;
            case 24:
                permissionCheckScreen.startActivity(new Intent(permissionCheckScreen.requireContext(), DockConfigActivity.class));
                return;
            case 25:
                // Codes 25 to 28 use the billingManager set by code 8, and each passes its own
                // product id string together with the host activity.
                permissionCheckScreen.billingManager.launchBillingFlow(permissionCheckScreen.requireActivity(), "rate_app");
                return;
            case 26:
                permissionCheckScreen.billingManager.launchBillingFlow(permissionCheckScreen.requireActivity(), "d_coffee");
                return;
            case 27:
                permissionCheckScreen.billingManager.launchBillingFlow(permissionCheckScreen.requireActivity(), "d_pizza");
                return;
            case 28:
                permissionCheckScreen.billingManager.launchBillingFlow(permissionCheckScreen.requireActivity(), "dd_dinner");
                return;
            default:
                // Reached by any code outside 0 to 28.
                permissionCheckScreen.startActivity(new Intent(permissionCheckScreen.requireContext(), TapActionConfigurationsActivity.class));
                return;
        }
    }
}
