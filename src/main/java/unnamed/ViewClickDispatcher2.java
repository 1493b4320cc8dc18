/*
 * Routes a View click to one of many handlers chosen by a fixed integer kind, each acting on one
 * stored target object whose type the branch assumes. Most branches serve step-counter settings
 * screens. They read an enable switch and a text field, check that the step goal is between 1 and
 * 100000, and write the goal and an enabled flag to shared preferences. They then refresh the
 * matching home-screen widget, either by calling it directly or by broadcasting an update, show a
 * toast and finish the screen. The other branches forward dialog button messages, flip a two-state
 * view, open a store page, resolve a release on a capture overlay, collapse a toolbar action view,
 * or show a welcome offer. Both fields are final, so an instance's behavior never changes after
 * construction.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;


import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity4;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity5;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity6;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity7;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity8;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity9;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivityMini;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivityMiniR;
import com.renroza.liquidglass.widgets.activities.StepSettingsBarActivityR;
import com.renroza.liquidglass.widgets.activities.StepSettingsOvalActivity3R;
import com.renroza.liquidglass.widgets.activities.StepSettingsOvalActivity4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLarge;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCalorieCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterBarR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval3R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterOval5R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget2R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget4;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidget4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMini;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetMiniR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepCounterWidgetR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivity;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivity2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivity4NonR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivityR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivityR2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivityR4;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsOvalActivity5R;
import com.renroza.liquidglass.widgets.helper.WelcomeOfferHandler;

/**
 * One instance serves one branch for its whole life. A different behavior needs a new instance.
 * One instance can be attached to several views when its branch tells them apart, as the
 * dialog-button branch does by comparing view identity.
 */
public final class ViewClickDispatcher2 implements View.OnClickListener {
    /**
     * Nothing checks this object at construction. Each branch casts it to the class that branch
     * needs, so pairing a kind with an object of another class fails with ClassCastException only
     * when the view is clicked, not when the listener is built.
     */
    public final Object target;
    /**
     * Values 4 to 23 have their own branches; every other value, negatives included, goes to the
     * default branch.
     */
    public final int kind;

    /**
     * Stores both values as given, without validation. Choosing a kind whose branch matches the
     * runtime class of target is left to the caller.
     */
    public ViewClickDispatcher2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Branches exist for 0, 1, 3 and 4 through 24. The values 2, anything above 24 and any
        // negative value reach default, which casts target to WidgetPickerFragment. Inside a
        // branch, an early return skips everything after it in that case, including the widget
        // refresh, toast and finish.
        switch (kind) {
            // The clicked view is not used here; the click is only forwarded to the target's a().
            case 0:
                ((EndIconDelegate2) target).a();
                break;
            case 1: {
                // One listener may be attached to all three dialog buttons, which is why the
                // clicked view is compared by reference against each stored button rather than by
                // id.
                AlertParams2 holder = (AlertParams2) target;
                Message msg = null;
                // Only the first matching button is used. A matching button whose stored message
                // is null yields no message, and so does a view that is none of the three buttons.
                if (view == holder.positiveButton && holder.positiveButtonMessage != null) {
                    // Message.obtain(Message) returns a new Message copied from the stored one, so
                    // sending consumes only the copy and the stored template stays usable for the
                    // next click on the same button.
                    msg = Message.obtain(holder.positiveButtonMessage);
                } else if (view == holder.negativeButton && holder.negativeButtonMessage != null) {
                    msg = Message.obtain(holder.negativeButtonMessage);
                } else if (view == holder.neutralButton && holder.neutralButtonMessage != null) {
                    msg = Message.obtain(holder.neutralButtonMessage);
                }
                // sendToTarget delivers the copy to the Handler recorded in the stored message, so
                // each button's message reaches whatever handler it was built with.
                if (msg != null) {
                    msg.sendToTarget();
                }
                // Runs on every click in this branch, even when no button message was sent. It
                // posts what 1, with the dialog interface as obj, to the holder's own message
                // handler.
                holder.messageHandler.obtainMessage(1, holder.dialogInterface).sendToTarget();
                break;
            }
            case 3: {
                ToggleStateView toggleView = (ToggleStateView) target;
                // Only states 1 and 2 swap with each other, so 2 becomes 1 and 1 becomes 2. Any
                // other state value is left unchanged, yet the view below is still refreshed.
                if (toggleView.state == 2) {
                    toggleView.setState(1);
                } else if (toggleView.state == 1) {
                    toggleView.setState(2);
                }

                // The redraw uses the view returned by getView, not the clicked view passed to
                // onClick, so it always targets the toggle's own root even when the listener sits
                // on a child.
                View root = toggleView.getView();
                toggleView.refreshView(root);

                break;
            }
            case 4: {
                // PhotoActivityCircle is assigned to a Context here, and that activity context
                // both starts the store page and shows the failure toast.
                Context context = (PhotoActivityCircle) target;
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // ACTION_VIEW intent. The broad catch turns that, or any other failure, into a log
                // entry and a short toast instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.photowidgets"));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("PhotoActivityCircle", "Error opening Play Store", e);
                    Toast.makeText(context, "Couldn't open Play Store", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 5: {
                // This is the first of eighteen step-settings branches (kinds 5 to 22) that share
                // one shape: validate only when the switch is on, save, refresh the widget,
                // confirm and close. Here the keys are target_steps and target_enabled, and the
                // refresh is a broadcast to StepCounterWidget.
                StepSettingsActivity activity = (StepSettingsActivity) target;
                boolean isTargetEnabled = activity.targetSwitch.isChecked();
                // With the switch off, the text field is never read, so invalid text does not
                // block saving and the previously stored target_steps value stays as it was.
                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(activity.targetEditText);
                    // An empty result from getTrimmedText sets an error on the input layout and
                    // returns. Nothing is saved, no widget is refreshed and the activity stays
                    // open.
                    if (targetStr.isEmpty()) {
                        activity.targetInputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        // parseInt accepts only an optional sign followed by decimal digits. Text
                        // such as "12a", "1.5" or "3000000000" (beyond int range) throws
                        // NumberFormatException and reaches the catch below with "Invalid number".
                        int target = Integer.parseInt(targetStr);
                        // Accepted goals run from 1 to 100000 inclusive. "0" and "-5" stop here,
                        // "100001" stops at the next check, and "100000" passes and is stored.
                        if (target <= 0) {
                            activity.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) {
                            activity.targetInputLayout.setError("Target seems too high");
                            return;
                        }
                        // Clearing the error first removes any message left by an earlier failed
                        // attempt on the same screen before the value is saved.
                        activity.targetInputLayout.setError(null);
                        // The goal is written only on the enabled path and before the enabled
                        // flag. apply updates the in-memory preferences at once and writes to disk
                        // in the background, so a later read of the same preferences file in this
                        // process already sees the new value.
                        activity.prefs.edit().putInt("target_steps", target).apply();
                    } catch (NumberFormatException e) {
                        activity.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }

                // Written on every successful save, whether the switch is on or off, so turning
                // the switch off still records false here.
                activity.prefs.edit().putBoolean("target_enabled", isTargetEnabled).apply();

                // The explicit intent names the provider class, so only that receiver gets the
                // update action. No EXTRA_APPWIDGET_IDS extra is attached, unlike in the mini
                // branches (kinds 14 and 15).
                Intent updateIntent = new Intent(activity, StepCounterWidget.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                activity.sendBroadcast(updateIntent);

                // The toast and finish are reached only after a save. Every validation failure
                // returned earlier and left the screen open for correction.
                Toast.makeText(activity, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
            case 6: {
                // Same flow as kind 5, but on the preferences field with keys target_steps_2 and
                // target_enabled_2, broadcasting to StepCounterWidget2.
                StepSettingsActivity2 activity = (StepSettingsActivity2) target;
                boolean isTargetEnabled = activity.targetSwitch.isChecked();
                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(activity.targetEditText);
                    if (targetStr.isEmpty()) {
                        activity.targetInputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            activity.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) { // Reasonable maximum
                            activity.targetInputLayout.setError("Target seems too high");
                            return;
                        }
                        activity.targetInputLayout.setError(null);
                        // Stored under the _2 suffix, while kind 13 broadcasts to the same
                        // StepCounterWidget2 provider after saving under _12 keys.
                        activity.preferences.edit().putInt("target_steps_2", target).apply();
                    } catch (NumberFormatException e) {
                        activity.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }

                activity.preferences.edit().putBoolean("target_enabled_2", isTargetEnabled).apply();
                // The broadcast carries only the action and component, with no widget ids.
                Intent updateIntent = new Intent(activity, StepCounterWidget2.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                activity.sendBroadcast(updateIntent);

                Toast.makeText(activity, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
            case 7: {
                // Same validation as kind 5, but on the editText and inputLayout fields. The goal
                // is stored under target_steps_8 and the flag under target_enabled_8.
                StepSettingsActivity4 activity = (StepSettingsActivity4) target;

                boolean isTargetEnabled = activity.targetSwitch.isChecked();

                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(activity.editText);
                    if (targetStr.isEmpty()) {
                        activity.inputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        // For example, "7500" parses to 7500 and passes both bounds, while "-1"
                        // fails the first check and "250000" fails the second.
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            activity.inputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) {
                            activity.inputLayout.setError("Target seems too high");
                            return;
                        }

                        activity.inputLayout.setError(null);
                        activity.prefs.edit().putInt("target_steps_8", target).apply();
                    } catch (NumberFormatException e) {
                        activity.inputLayout.setError("Invalid number");
                        return;
                    }
                }

                activity.prefs.edit().putBoolean("target_enabled_8", isTargetEnabled).apply();

                // This branch refreshes the widget directly through the manager instead of
                // broadcasting.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);

                // Redraws only the single widget whose id the activity holds, passing null for the
                // options bundle, so no size information from getAppWidgetOptions reaches the
                // update.
                StepCalorieCounterWidgetR.updateWidgetViews(activity, appWidgetManager, activity.widgetId,null);

                Toast.makeText(activity, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
            case 8: {
                // Same flow as kind 5 on targetEditText and targetInputLayout, saved under
                // target_steps_4 and target_enabled_4 in preferences and broadcast to
                // StepCounterWidget4.
                StepSettingsActivity4NonR settings = (StepSettingsActivity4NonR) target;
                boolean isTargetEnabled = settings.targetSwitch.isChecked();
                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(settings.targetEditText);
                    if (targetStr.isEmpty()) {
                        settings.targetInputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            settings.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) { // Reasonable maximum
                            settings.targetInputLayout.setError("Target seems too high");
                            return;
                        }
                        settings.targetInputLayout.setError(null);
                        // Kind 20 writes the same key names, target_steps_4 and target_enabled_4,
                        // through its own prefs field.
                        settings.preferences.edit().putInt("target_steps_4", target).apply();
                    } catch (NumberFormatException e) {
                        settings.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }

                settings.preferences.edit().putBoolean("target_enabled_4", isTargetEnabled).apply();
                Intent updateIntent = new Intent(settings, StepCounterWidget4.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                settings.sendBroadcast(updateIntent);

                Toast.makeText(settings, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                settings.finish();
                break;
            }
            case 9: {
                // Same validation as kind 7. The keys use the _9 suffix, and the refresh is a
                // direct update of activity.widgetId with null options.
                StepSettingsActivity5 activity = (StepSettingsActivity5) target;
                boolean isTargetEnabled = activity.targetSwitch.isChecked();

                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(activity.editText);

                    if (targetStr.isEmpty()) {
                        activity.inputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            activity.inputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) {
                            activity.inputLayout.setError("Target seems too high");
                            return;
                        }
                        activity.inputLayout.setError(null);
                        activity.prefs.edit().putInt("target_steps_9", target).apply();
                    } catch (NumberFormatException e) {
                        activity.inputLayout.setError("Invalid number");
                        return;
                    }
                }

                activity.prefs.edit().putBoolean("target_enabled_9", isTargetEnabled).apply();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                // The direct call redraws only this one id; other placed instances of the provider
                // are not touched here.
                StepCalorieCounterWidgetLargeR.updateWidget(activity, appWidgetManager, activity.widgetId,null);

                Toast.makeText(activity, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
            case 10: {
                // Same as kind 9, but keyed with the _10 suffix and refreshed through
                // StepCalorieCounterWidgetLarge.
                StepSettingsActivity6 activity = (StepSettingsActivity6) target;
                boolean isTargetEnabled = activity.targetSwitch.isChecked();

                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(activity.editText);
                    if (targetStr.isEmpty()) {
                        activity.inputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            activity.inputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) {
                            activity.inputLayout.setError("Target seems too high");
                            return;
                        }
                        activity.inputLayout.setError(null);
                        activity.prefs.edit().putInt("target_steps_10", target).apply();
                    } catch (NumberFormatException e) {
                        activity.inputLayout.setError("Invalid number");
                        return;
                    }
                }

                activity.prefs.edit().putBoolean("target_enabled_10", isTargetEnabled).apply();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);

                // As in kind 9, the options bundle passed is null.
                StepCalorieCounterWidgetLarge.updateWidget(activity, appWidgetManager, activity.widgetId,null);

                Toast.makeText(activity, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
            case 11: {
                // Keys carry the _11 suffix. The refresh is a broadcast to StepCounterWidget2R,
                // the same provider kind 16 broadcasts to after saving under the _2r keys.
                StepSettingsActivity7 activity = (StepSettingsActivity7) target;
                boolean isTargetEnabled = activity.targetSwitch.isChecked();

                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(activity.editText);

                    if (targetStr.isEmpty()) {
                        activity.inputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            activity.inputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) {
                            activity.inputLayout.setError("Target seems too high");
                            return;
                        }
                        activity.inputLayout.setError(null);
                        activity.prefs.edit().putInt("target_steps_11", target).apply();
                    } catch (NumberFormatException e) {
                        activity.inputLayout.setError("Invalid number");
                        return;
                    }
                }

                activity.prefs.edit().putBoolean("target_enabled_11", isTargetEnabled).apply();
                Intent updateIntent = new Intent(activity, StepCounterWidget2R.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                activity.sendBroadcast(updateIntent);

                Toast.makeText(activity, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
            case 12: {
                // Keys use the _14 suffix although the kind is 12, and the widget is redrawn
                // directly through StepCalorieCounterWidget.updateWidget.
                StepSettingsActivity8 activity = (StepSettingsActivity8) target;
                boolean isTargetEnabled = activity.targetSwitch.isChecked();

                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(activity.editText);

                    if (targetStr.isEmpty()) {
                        activity.inputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            activity.inputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) {
                            activity.inputLayout.setError("Target seems too high");
                            return;
                        }
                        activity.inputLayout.setError(null);
                        activity.prefs.edit().putInt("target_steps_14", target).apply();
                    } catch (NumberFormatException e) {
                        activity.inputLayout.setError("Invalid number");
                        return;
                    }
                }

                activity.prefs.edit().putBoolean("target_enabled_14", isTargetEnabled).apply();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);

                // Passes activity.widgetId as it is; the mini branches guard against
                // INVALID_APPWIDGET_ID, but this call does not.
                StepCalorieCounterWidget.updateWidget(activity, appWidgetManager, activity.widgetId,null);

                Toast.makeText(activity, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
            case 13: {
                // Keys use the _12 suffix, and the refresh broadcasts to StepCounterWidget2, the
                // same provider kind 6 targets.
                StepSettingsActivity9 activity = (StepSettingsActivity9) target;
                boolean isTargetEnabled = activity.targetSwitch.isChecked();

                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(activity.editText);

                    if (targetStr.isEmpty()) {
                        activity.inputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            activity.inputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) {
                            activity.inputLayout.setError("Target seems too high");
                            return;
                        }
                        activity.inputLayout.setError(null);
                        activity.prefs.edit().putInt("target_steps_12", target).apply();
                    } catch (NumberFormatException e) {
                        activity.inputLayout.setError("Invalid number");
                        return;
                    }
                }

                activity.prefs.edit().putBoolean("target_enabled_12", isTargetEnabled).apply();

                Intent updateIntent = new Intent(activity, StepCounterWidget2.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                activity.sendBroadcast(updateIntent);

                Toast.makeText(activity, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
            case 14: {
                // Keys are target_steps_7 and target_enabled_7, the same names kind 15 writes.
                // After saving, the widget refresh runs in two stages: the activity's own widget
                // first, then every placed instance.
                StepSettingsActivityMini activity = (StepSettingsActivityMini) target;
                boolean isTargetEnabled = activity.targetSwitch.isChecked();
                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(activity.editText);
                    if (targetStr.isEmpty()) {
                        activity.inputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            activity.inputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) { // Reasonable maximum
                            activity.inputLayout.setError("Target seems too high");
                            return;
                        }
                        activity.inputLayout.setError(null);
                        activity.prefs.edit().putInt("target_steps_7", target).apply();
                    } catch (NumberFormatException e) {
                        activity.inputLayout.setError("Invalid number");
                        return;
                    }
                }

                activity.prefs.edit().putBoolean("target_enabled_7", isTargetEnabled).apply();

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);

                // Pehle specific widget ko update karen
                if (activity.widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // getAppWidgetOptions returns the widget's current option bundle, so this
                    // direct update gets real options rather than the null passed by other
                    // branches. It runs only when the activity holds a valid id.
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.widgetId);
                    StepCounterWidgetMini.updateWidget(activity, appWidgetManager, activity.widgetId, options);
                    WidgetHelper.logDebug(new StringBuilder("Updated specific widget ID: "), activity.widgetId, "StepSettingsActivityMini");
                }

                // Phir sabhi widgets update karein
                try {
                    // Second stage: every placed instance of the provider is asked to update,
                    // including the one just drawn directly, so that id may be rendered twice.
                    AppWidgetManager manager = AppWidgetManager.getInstance(activity);
                    ComponentName componentName = new ComponentName(activity, StepCounterWidgetMini.class);
                    // The id list comes from the manager for this provider component, not from the
                    // activity, so it also covers widgets this settings screen was not opened for.
                    int[] widgetIds = manager.getAppWidgetIds(componentName);

                    // A null or empty id array means no instance is placed, and no broadcast is
                    // sent.
                    if (widgetIds != null && widgetIds.length > 0) {
                        Intent updateIntent = new Intent(activity, StepCounterWidgetMini.class);
                        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        // Unlike the plain broadcasts in other branches, this intent carries the
                        // id array under EXTRA_APPWIDGET_IDS, the extra that
                        // AppWidgetProvider.onReceive reads before calling onUpdate.
                        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                        activity.sendBroadcast(updateIntent);
                        Log.d("StepSettingsActivityMini", "Broadcast sent to update " + widgetIds.length + " widgets");
                    }
                } catch (Exception e) {
                    // Any exception from the bulk stage is logged and swallowed, so the toast and
                    // finish below still run even if this stage fails.
                    WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error updating all widgets: "), "StepSettingsActivityMini");
                }

                Toast.makeText(activity, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
            case 15: {
                // Mirrors kind 14 for StepCounterWidgetMiniR, including the same target_steps_7
                // and target_enabled_7 key names, written through this activity's prefs field.
                StepSettingsActivityMiniR settings = (StepSettingsActivityMiniR) target;
                boolean isTargetEnabled = settings.targetSwitch.isChecked();
                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(settings.editText);
                    if (targetStr.isEmpty()) {
                        settings.inputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            settings.inputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) { // Reasonable maximum
                            settings.inputLayout.setError("Target seems too high");
                            return;
                        }
                        settings.inputLayout.setError(null);
                        settings.prefs.edit().putInt("target_steps_7", target).apply();
                    } catch (NumberFormatException e) {
                        settings.inputLayout.setError("Invalid number");
                        return;
                    }
                }

                settings.prefs.edit().putBoolean("target_enabled_7", isTargetEnabled).apply();

                // Pehle specific widget ko update karen
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(settings);
                // Skipped when the activity holds INVALID_APPWIDGET_ID, which leaves only the
                // broadcast stage to refresh widgets.
                if (settings.widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(settings.widgetId);
                    StepCounterWidgetMiniR.updateWidget(settings, appWidgetManager, settings.widgetId, options);
                    WidgetHelper.logDebug(new StringBuilder("Updated specific widget ID: "), settings.widgetId, "StepSettingsActivityMiniR");
                }

                // Phir sabhi widgets update karein
                try {
                    AppWidgetManager manager = AppWidgetManager.getInstance(settings);
                    ComponentName componentName = new ComponentName(settings, StepCounterWidgetMiniR.class);
                    // The ids are read from the manager for StepCounterWidgetMiniR only, so
                    // instances of the non-R mini provider are not included.
                    int[] widgetIds = manager.getAppWidgetIds(componentName);

                    if (widgetIds != null && widgetIds.length > 0) {
                        Intent updateIntent = new Intent(settings, StepCounterWidgetMiniR.class);
                        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                        settings.sendBroadcast(updateIntent);
                        // Logs the count of ids in the broadcast; for example, three placed
                        // widgets log "3 widgets".
                        Log.d("StepSettingsActivityMiniR", "Broadcast sent to update " + widgetIds.length + " widgets");
                    }
                } catch (Exception e) {
                    WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error updating all widgets: "), "StepSettingsActivityMiniR");
                }

                Toast.makeText(settings, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                settings.finish();
                break;
            }
            case 16: {
                // Same flow as kind 5 on the preferences field, keyed _2r, and broadcast to
                // StepCounterWidget2R without widget ids.
                StepSettingsActivityR settings = (StepSettingsActivityR) target;
                boolean isTargetEnabled = settings.targetSwitch.isChecked();
                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(settings.targetEditText);
                    if (targetStr.isEmpty()) {
                        settings.targetInputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            settings.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) { // Reasonable maximum
                            settings.targetInputLayout.setError("Target seems too high");
                            return;
                        }

                        settings.targetInputLayout.setError(null);
                        settings.preferences.edit().putInt("target_steps_2r", target).apply();
                    } catch (NumberFormatException e) {
                        settings.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }

                settings.preferences.edit().putBoolean("target_enabled_2r", isTargetEnabled).apply();
                Intent updateIntent = new Intent(settings, StepCounterWidget2R.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                settings.sendBroadcast(updateIntent);

                Toast.makeText(settings, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                settings.finish();
                break;
            }
            case 17: {
                // Keys are target_steps_r and target_enabled_r, and the broadcast goes to
                // StepCounterWidgetR.
                StepSettingsActivityR2 settings = (StepSettingsActivityR2) target;
                boolean isTargetEnabled = settings.targetSwitch.isChecked();
                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(settings.targetEditText);
                    if (targetStr.isEmpty()) {
                        settings.targetInputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            settings.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) { // Reasonable maximum
                            settings.targetInputLayout.setError("Target seems too high");
                            return;
                        }
                        settings.targetInputLayout.setError(null);
                        settings.preferences.edit().putInt("target_steps_r", target).apply();
                    } catch (NumberFormatException e) {
                        settings.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }

                settings.preferences.edit().putBoolean("target_enabled_r", isTargetEnabled).apply();
                Intent updateIntent = new Intent(settings, StepCounterWidgetR.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                settings.sendBroadcast(updateIntent);

                Toast.makeText(settings, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                settings.finish();
                break;
            }
            case 18: {
                // Keys carry the _r4 suffix, and the broadcast goes to StepCounterWidget4R.
                StepSettingsActivityR4 settings = (StepSettingsActivityR4) target;
                boolean isTargetEnabled = settings.targetSwitch.isChecked();
                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(settings.targetEditText);
                    if (targetStr.isEmpty()) {
                        settings.targetInputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            settings.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) { // Reasonable maximum
                            settings.targetInputLayout.setError("Target seems too high");
                            return;
                        }
                        settings.targetInputLayout.setError(null);
                        settings.preferences.edit().putInt("target_steps_r4", target).apply();
                    } catch (NumberFormatException e) {
                        settings.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }

                settings.preferences.edit().putBoolean("target_enabled_r4", isTargetEnabled).apply();
                Intent updateIntent = new Intent(settings, StepCounterWidget4R.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                settings.sendBroadcast(updateIntent);

                Toast.makeText(settings, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                settings.finish();
                break;
            }
            case 19: {
                // Keys carry the _6 suffix. This activity exposes its id as appWidgetId rather
                // than widgetId, and that id is used for the direct update below.
                StepSettingsBarActivityR settings = (StepSettingsBarActivityR) target;
                boolean isTargetEnabled = settings.targetSwitch.isChecked();

                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(settings.targetEditText);
                    if (targetStr.isEmpty()) {
                        settings.targetInputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            settings.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) {
                            settings.targetInputLayout.setError("Target seems too high");
                            return;
                        }

                        settings.targetInputLayout.setError(null);
                        settings.prefs.edit().putInt("target_steps_6", target).apply();
                    } catch (NumberFormatException e) {
                        settings.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }

                settings.prefs.edit().putBoolean("target_enabled_6", isTargetEnabled).apply();
                // The manager is fetched inline, and null options are passed, as in the other
                // direct-update branches.
                StepCounterBarR.updateWidget(settings, AppWidgetManager.getInstance(settings), settings.appWidgetId, null);
                Toast.makeText(settings, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                settings.finish();
                break;
            }
            case 20: {
                // Keys carry the _4 suffix (the same names kind 8 uses), and the widget is redrawn
                // directly through StepCounterOval3R.
                StepSettingsOvalActivity3R settings = (StepSettingsOvalActivity3R) target;
                boolean isTargetEnabled = settings.targetSwitch.isChecked();
                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(settings.targetEditText);
                    if (targetStr.isEmpty()) {
                        settings.targetInputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            settings.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) { // Reasonable maximum
                            settings.targetInputLayout.setError("Target seems too high");
                            return;
                        }
                        settings.targetInputLayout.setError(null);
                        settings.prefs.edit().putInt("target_steps_4", target).apply();
                    } catch (NumberFormatException e) {
                        settings.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }

                settings.prefs.edit().putBoolean("target_enabled_4", isTargetEnabled).apply();
                StepCounterOval3R.updateWidget(settings, AppWidgetManager.getInstance(settings), settings.appWidgetId, null);
                Toast.makeText(settings, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                settings.finish();
                break;
            }
            case 21: {
                // Keys carry the _5 suffix, and the widget is redrawn directly through
                // StepCounterOval4R for appWidgetId.
                StepSettingsOvalActivity4R settings = (StepSettingsOvalActivity4R) target;
                boolean isTargetEnabled = settings.targetSwitch.isChecked();

                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(settings.targetEditText);
                    if (targetStr.isEmpty()) {
                        settings.targetInputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            settings.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) {
                            settings.targetInputLayout.setError("Target seems too high");
                            return;
                        }

                        settings.targetInputLayout.setError(null);
                        settings.prefs.edit().putInt("target_steps_5", target).apply();
                    } catch (NumberFormatException e) {
                        settings.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }

                settings.prefs.edit().putBoolean("target_enabled_5", isTargetEnabled).apply();
                StepCounterOval4R.updateWidget(settings, AppWidgetManager.getInstance(settings), settings.appWidgetId, null);
                Toast.makeText(settings, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                settings.finish();
                break;
            }
            case 22: {
                // Keys carry the _oval5r suffix. This is the only oval branch that refreshes by
                // broadcast rather than by a direct call.
                StepSettingsOvalActivity5R settings = (StepSettingsOvalActivity5R) target;
                boolean isTargetEnabled = settings.targetSwitch.isChecked();
                if (isTargetEnabled) {
                    String targetStr = WidgetHelpers.getTrimmedText(settings.targetEditText);
                    if (targetStr.isEmpty()) {
                        settings.targetInputLayout.setError("Please enter a target value");
                        return;
                    }

                    try {
                        int target = Integer.parseInt(targetStr);
                        if (target <= 0) {
                            settings.targetInputLayout.setError("Target must be greater than 0");
                            return;
                        }
                        if (target > 100000) { // Reasonable maximum
                            settings.targetInputLayout.setError("Target seems too high");
                            return;
                        }
                        settings.targetInputLayout.setError(null);
                        settings.preferences.edit().putInt("target_steps_oval5r", target).apply();
                    } catch (NumberFormatException e) {
                        settings.targetInputLayout.setError("Invalid number");
                        return;
                    }
                }

                settings.preferences.edit().putBoolean("target_enabled_oval5r", isTargetEnabled).apply();
                // The broadcast carries no widget ids, like the other plain broadcast branches.
                Intent updateIntent = new Intent(settings, StepCounterOval5R.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                settings.sendBroadcast(updateIntent);

                Toast.makeText(settings, "Settings saved successfully", Toast.LENGTH_SHORT).show();
                settings.finish();
                break;
            }
            case 23: {
                // Resolves a release on the capture overlay from state already stored on the
                // overlay; the clicked view is not consulted.
                CaptureOverlay overlay = (CaptureOverlay) target;
                Rect bounds = overlay.bounds;
                // The listener is the overlay's dragListener field and receives the dismiss and
                // activate callbacks below.
                DatabaseQueries listener = overlay.dragListener;

                // A missing listener or center point ends the click with no change to the overlay.
                if (listener == null || overlay.centerPoint == null) {
                    break;
                }
                // An inactive overlay ignores the click, which also stops a second dismiss after
                // the first has cleared active.
                if (!overlay.active) {
                    break;
                }

                // The position comes from the overlay's stored touchX and touchY, not from the
                // click, so those must hold the latest touch before this runs. The cast to int
                // truncates toward zero, so a touch at (103.7, 104.2) is measured as (103, 104)
                // from the bounds center, and the result is compared with dismissRadius
                // inclusively.
                boolean inDismissRadius = CaptureOverlay.distanceBetween(
                        bounds.centerX(), bounds.centerY(), (int) overlay.touchX, (int) overlay.touchY) <= overlay.dismissRadius;
                // The second test measures from the stored centerPoint pair instead of the bounds
                // center, and compares the result with activateRadius, also inclusively.
                boolean inActivateRadius = CaptureOverlay.distanceBetween(
                        overlay.centerPoint[0], overlay.centerPoint[1],
                        (int) overlay.touchX, (int) overlay.touchY) <= overlay.activateRadius;

                // When the touch lies inside both radii, dismiss wins because it is checked first.
                if (inDismissRadius) {
                    // active is cleared before the listener is notified, so clicks after a dismiss
                    // stop at the active check until something sets it again.
                    overlay.active = false;
                    listener.onDismissTarget(overlay);
                } else if (inActivateRadius) {
                    // Activation leaves active true and the overlay shown; only the listener is
                    // told.
                    listener.onActivateTarget();
                } else if (overlay.keepAfterRelease) {
                    // A release outside both radii hides the overlay only when keepAfterRelease is
                    // set. Otherwise the overlay stays active and shown.
                    overlay.active = false;
                    overlay.setOverlayShown(false);
                }
                break;
            }
            case 24: {
                // The target must be an androidx Toolbar for this cast to succeed.
                Toolbar toolbar = (Toolbar) target;
                // Collapses the expanded action view; with no expanded item there is nothing to
                // collapse, so the click does nothing.
                toolbar.collapseActionView();
                break;
            }
            default: {
                // requireContext throws IllegalStateException when the fragment is not attached to
                // a context. A new WelcomeOfferHandler is built on every click, so no offer state
                // carries over between clicks through this listener.
                new WelcomeOfferHandler(((WidgetPickerFragment) target).requireContext()).showWelcomeOffer();
                break;
            }
        }
    }
}
