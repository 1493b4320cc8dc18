/*
 * Adapts one object to many unrelated callback interfaces by pairing a kind number with a target,
 * and each callback casts the target to the type it expects before acting on it. The app-toggle,
 * chip-selection and activity-result callbacks switch on kind to decide which screen the target
 * is, and the default branch of each switch takes every kind that is not listed. The other
 * callbacks ignore kind and assume a single target type. Each instance must be built with a kind
 * and target that fit the callback it is registered for, because a mismatch fails at the cast with
 * a ClassCastException.
 */
package unnamed;

import android.view.View;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import com.renroza.liquidglass.widgets.activities.GoogleIconsActivity;
import com.renroza.liquidglass.widgets.activities.GoogleIconsActivityR;
import com.renroza.liquidglass.widgets.activities.HealthConnectActivity;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.PomodoroSessionActivity;
import com.renroza.liquidglass.widgets.activities.PomodoroSessionActivityNonR;
import com.renroza.liquidglass.widgets.activities.SearchBar7ActivityR;
import com.renroza.liquidglass.widgets.activities.SocialIconsActivity;
import com.renroza.liquidglass.widgets.activities.SocialIconsActivity2;
import com.renroza.liquidglass.widgets.activities.SocialIconsActivityR;
import com.renroza.liquidglass.widgets.activities.WallpaperDetailActivity;
import com.renroza.liquidglass.widgets.activities.WaterTargetActivity;
import com.renroza.liquidglass.widgets.activities.WaterTargetActivity2;
import com.renroza.liquidglass.widgets.activities.WaterTargetActivity2NonR;
import com.renroza.liquidglass.widgets.activities.WaterTargetActivity3;
import com.renroza.liquidglass.widgets.activities.WaterTargetActivity3NonR;
import com.renroza.liquidglass.widgets.activities.WaterTargetActivityNonR;
import com.renroza.liquidglass.widgets.activities.WeatherSettingsActivity;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidget;
import com.renroza.liquidglass.widgets.componants.creative.PomodoroWidgetR;
import com.renroza.liquidglass.widgets.helper.HealthData;
import com.renroza.liquidglass.widgets.helper.IconComboCatalog;
import com.renroza.liquidglass.widgets.helper.WeatherLocationChoice;
import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;
import com.renroza.liquidglass.widgets.helper.WidgetUpdater;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.internal.CheckableImageButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class EventRouter implements SystemServiceSource, androidx.core.os.CancellationSignal.OnCancelListener, InsetsApplyListener, ChipGroup.OnCheckedStateChangeListener, Receiver, BinderResultCallback, ActivityResultCallback, CheckedChangeListener, Watcher, Response.ErrorListener, WeatherLocationInput.VerifiedListener, com.google.common.base.Function {
    /**
     * Selects the branch in the switching callbacks: 1, 2, 9, 11 and 12 for app toggles, 7, 8 and
     * 22 to 26 for chip groups, and 3 for activity results, with any other value falling to each
     * switch's default.
     */
    public final int kind;
    /**
     * The object that every callback casts and acts on; it is final, so one instance always serves
     * one target.
     */
    public final Object target;

    public EventRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Passes the Volley error to WeatherLocationInput's static failure handler together with the
     * target, so the target must be a WeatherLocationInput.
     */
    @Override
    public final void onErrorResponse(VolleyError requestError) {
        WeatherLocationInput.onVerifyFailure((WeatherLocationInput) this.target, requestError);
    }

    /**
     * Converts a reflective Type through the target's convert method and returns its result
     * unchanged.
     */
    @Override
    public final Object apply(Object type) {
        return ((TypesJavaVersion) this.target).convert((Type) type);
    }

    // Replaces the shared list with a copy lacking only the first entry equal to the target.
    public final void removeFromSubscribers() {
        boolean matched;
        // The target is the block to remove, and matching goes through Intrinsics.areEqual, so an
        // equal but distinct block also matches.
        Function2 block = (Function2) this.target;
        // The whole rebuild runs under Sync.LOCK, and the list is replaced rather than edited in
        // place, so a reader already holding the old list keeps an unchanged snapshot.
        synchronized (Sync.LOCK) {
            Iterable subscribers = Sync.subscribers;
            // Presizes the copy to the source's size when it is a Collection, or to 10 otherwise.
            ArrayList remaining = new ArrayList(CollectionsKt.collectionSizeOrDefault(subscribers, 10));
            Iterator it = subscribers.iterator();
            boolean removed = false;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                // Example: subscribers [A, B, A] with target A; the first A sets removed and is
                // dropped, while B and the second A fail this test and are kept, giving [B, A].
                // With no match the copy holds every entry.
                if (removed || !Intrinsics.areEqual(next, block)) {
                    matched = false;
                } else {
                    removed = true;
                    matched = true;
                }
                if (!matched) {
                    remaining.add(next);
                }
            }
            // Publishing the new list is the last step inside the lock, so it never holds a
            // half-built copy.
            Sync.subscribers = remaining;
        }
    }

    /**
     * Toggles one app in the target screen's selection: a selected key is removed, and an
     * unselected key is added only while fewer than the family's slotCount keys are chosen;
     * otherwise a toast states the limit. Each change refreshes the adapter and then the count
     * text.
     */
    @Override
    public final void onAppToggled(IconComboCatalog.ComboApp comboApp) {
        int size;
        int kind = this.kind;
        Object target = this.target;
        // kind picks the screen: 1, 2, 9, 11 and 12 name their activities, and any other value is
        // treated as SocialIconsActivityR.
        switch (kind) {
            case 1:
                GoogleIconsActivity googleIconsActivity = (GoogleIconsActivity) target;
                ArrayList googleSlots = googleIconsActivity.selectedSlots;
                // A key is added only when it is absent, so the list holds no duplicates and a
                // single remove fully deselects it.
                if (googleSlots.contains(comboApp.key)) {
                    googleSlots.remove(comboApp.key);
                    googleIconsActivity.adapter.notifyDataSetChanged();
                    googleIconsActivity.updateCountText();
                    return;
                } else {
                    size = googleSlots.size();
                    IconComboCatalog.Family family = GoogleIconsActivity.family;
                    // Example: with a slotCount of 4 and 3 keys selected, the fourth is added;
                    // with 4 already selected, the tap only shows the toast.
                    if (size < family.slotCount) {
                        googleSlots.add(comboApp.key);
                        googleIconsActivity.adapter.notifyDataSetChanged();
                        googleIconsActivity.updateCountText();
                        return;
                    }
                    Toast.makeText(googleIconsActivity, "You can select up to " + family.slotCount + " apps. Tap a selected app to remove it.", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 2:
                GoogleIconsActivityR googleIconsActivityR = (GoogleIconsActivityR) target;
                ArrayList googleRSlots = googleIconsActivityR.selectedSlots;
                if (googleRSlots.contains(comboApp.key)) {
                    googleRSlots.remove(comboApp.key);
                    googleIconsActivityR.adapter.notifyDataSetChanged();
                    googleIconsActivityR.updateCountText();
                    return;
                } else {
                    size = googleRSlots.size();
                    IconComboCatalog.Family googleRFamily = GoogleIconsActivityR.family;
                    if (size < googleRFamily.slotCount) {
                        googleRSlots.add(comboApp.key);
                        googleIconsActivityR.adapter.notifyDataSetChanged();
                        googleIconsActivityR.updateCountText();
                        return;
                    }
                    Toast.makeText(googleIconsActivityR, "You can select up to " + googleRFamily.slotCount + " apps. Tap a selected app to remove it.", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 9:
                SearchBar7ActivityR searchBar7ActivityR = (SearchBar7ActivityR) target;
                ArrayList searchBarSlots = searchBar7ActivityR.selectedSlots;
                if (searchBarSlots.contains(comboApp.key)) {
                    searchBarSlots.remove(comboApp.key);
                    searchBar7ActivityR.adapter.notifyDataSetChanged();
                    searchBar7ActivityR.updateCountText();
                    return;
                } else {
                    size = searchBarSlots.size();
                    IconComboCatalog.Family searchBarFamily = SearchBar7ActivityR.family;
                    if (size < searchBarFamily.slotCount) {
                        searchBarSlots.add(comboApp.key);
                        searchBar7ActivityR.adapter.notifyDataSetChanged();
                        searchBar7ActivityR.updateCountText();
                        return;
                    }
                    Toast.makeText(searchBar7ActivityR, "You can select up to " + searchBarFamily.slotCount + " apps. Tap a selected app to remove it.", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 11:
                SocialIconsActivity socialIconsActivity = (SocialIconsActivity) target;
                ArrayList socialSlots = socialIconsActivity.selectedSlots;
                if (socialSlots.contains(comboApp.key)) {
                    socialSlots.remove(comboApp.key);
                    socialIconsActivity.adapter.notifyDataSetChanged();
                    socialIconsActivity.updateCountText();
                    return;
                } else {
                    size = socialSlots.size();
                    IconComboCatalog.Family socialFamily = SocialIconsActivity.family;
                    if (size < socialFamily.slotCount) {
                        socialSlots.add(comboApp.key);
                        socialIconsActivity.adapter.notifyDataSetChanged();
                        socialIconsActivity.updateCountText();
                        return;
                    }
                    Toast.makeText(socialIconsActivity, "You can select up to " + socialFamily.slotCount + " apps. Tap a selected app to remove it.", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 12:
                SocialIconsActivity2 socialIconsActivity2 = (SocialIconsActivity2) target;
                ArrayList social2Slots = socialIconsActivity2.selectedSlots;
                if (social2Slots.contains(comboApp.key)) {
                    social2Slots.remove(comboApp.key);
                    socialIconsActivity2.adapter.notifyDataSetChanged();
                    socialIconsActivity2.updateCountText();
                    return;
                } else {
                    size = social2Slots.size();
                    IconComboCatalog.Family social2Family = SocialIconsActivity2.family;
                    if (size < social2Family.slotCount) {
                        social2Slots.add(comboApp.key);
                        socialIconsActivity2.adapter.notifyDataSetChanged();
                        socialIconsActivity2.updateCountText();
                        return;
                    }
                    Toast.makeText(socialIconsActivity2, "You can select up to " + social2Family.slotCount + " apps. Tap a selected app to remove it.", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                // Same rules as the other screens, but this activity keeps its choices in
                // selectedIcons.
                SocialIconsActivityR socialIconsActivityR = (SocialIconsActivityR) target;
                ArrayList socialRIcons = socialIconsActivityR.selectedIcons;
                if (socialRIcons.contains(comboApp.key)) {
                    socialRIcons.remove(comboApp.key);
                    socialIconsActivityR.adapter.notifyDataSetChanged();
                    socialIconsActivityR.updateCountText();
                    return;
                } else {
                    size = socialRIcons.size();
                    IconComboCatalog.Family socialRFamily = SocialIconsActivityR.family;
                    if (size < socialRFamily.slotCount) {
                        socialRIcons.add(comboApp.key);
                        socialIconsActivityR.adapter.notifyDataSetChanged();
                        socialIconsActivityR.updateCountText();
                        return;
                    }
                    Toast.makeText(socialIconsActivityR, "You can select up to " + socialRFamily.slotCount + " apps. Tap a selected app to remove it.", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }

    /**
     * Saves the switch state under bw_album_art and then redraws all widgets; the write is applied
     * before the redraw is requested.
     */
    @Override
    public final void onCheckedChanged(boolean enabled) {
        MusicAppSelectActivity musicAppSelectActivity = (MusicAppSelectActivity) this.target;
        musicAppSelectActivity.prefs.edit().putBoolean("bw_album_art", enabled).apply();
        WidgetUpdater.updateAllWidgets(musicAppSelectActivity);
    }

    /**
     * Applies a chip picked in a group to the target screen's value and slider. Each branch
     * returns at once while that screen's guard flag is set or when nothing is checked, and only
     * the first checked id is used.
     */
    @Override
    public final void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 7:
                PomodoroSessionActivity pomodoroSessionActivity = (PomodoroSessionActivity) target;
                // The flag is raised around the slider update below; while it is up this listener
                // returns at once, so a chip event fired during that update is not handled a
                // second time.
                if (pomodoroSessionActivity.updatingChips || checkedIds.isEmpty()) {
                    return;
                }
                Chip chip = (Chip) pomodoroSessionActivity.findViewById(checkedIds.get(0).intValue());
                if (chip == null) {
                    return;
                }
                // The chip's position in the group picks the preset; positions outside 0 to 3,
                // including -1 for a chip not in the group, give no preset and end the call.
                // Example: the third chip, index 2, takes presetMinutes[2].
                int index = pomodoroSessionActivity.presetChipGroup.indexOfChild(chip);
                Integer preset = (index < 0 || index >= 4) ? null : Integer.valueOf(PomodoroWidgetR.presetMinutes[index]);
                if (preset == null) {
                    return;
                }
                int minutes = preset.intValue();
                // minutes keeps the raw preset, while the slider below gets the value clamped to 1
                // to 60.
                pomodoroSessionActivity.minutes = minutes;
                pomodoroSessionActivity.updatingChips = true;
                pomodoroSessionActivity.minutesSlider.setValue(minutes < 1 ? 1 : minutes > 60 ? 60 : minutes);
                pomodoroSessionActivity.updatingChips = false;
                pomodoroSessionActivity.updateMinutesText();
                return;
            case 8:
                PomodoroSessionActivityNonR pomodoroSessionActivityNonR = (PomodoroSessionActivityNonR) target;
                if (pomodoroSessionActivityNonR.updatingChips || checkedIds.isEmpty()) {
                    return;
                }
                Chip nonRChip = (Chip) pomodoroSessionActivityNonR.findViewById(checkedIds.get(0).intValue());
                if (nonRChip == null) {
                    return;
                }
                int nonRIndex = pomodoroSessionActivityNonR.presetChipGroup.indexOfChild(nonRChip);
                // Same lookup as above, but it reads PomodoroWidget.PRESET_MINUTES.
                Integer nonRPreset = (nonRIndex < 0 || nonRIndex >= 4) ? null : Integer.valueOf(PomodoroWidget.PRESET_MINUTES[nonRIndex]);
                if (nonRPreset == null) {
                    return;
                }
                int nonRMinutes = nonRPreset.intValue();
                pomodoroSessionActivityNonR.minutes = nonRMinutes;
                pomodoroSessionActivityNonR.updatingChips = true;
                pomodoroSessionActivityNonR.minutesSlider.setValue(nonRMinutes < 1 ? 1 : nonRMinutes > 60 ? 60 : nonRMinutes);
                pomodoroSessionActivityNonR.updatingChips = false;
                pomodoroSessionActivityNonR.updateMinutesText();
                return;
            case 22:
                WaterTargetActivity waterTargetActivity = (WaterTargetActivity) target;
                if (waterTargetActivity.suppressChipListener || checkedIds.isEmpty()) {
                    return;
                }
                Chip waterChip = (Chip) waterTargetActivity.findViewById(checkedIds.get(0).intValue());
                if (waterChip == null) {
                    return;
                }
                try {
                    // The chip label is the number itself: a label such as " 8 " trims and parses
                    // to 8, and a label that is not an integer makes the parse throw, so the tap
                    // is ignored.
                    int value = Integer.parseInt(waterChip.getText().toString().trim());
                    waterTargetActivity.target = value;
                    waterTargetActivity.suppressChipListener = true;
                    // The slider range is 1 to 30 while target stores the raw parsed value, so a
                    // chip labelled 40 sets target to 40 but moves the slider to 30.
                    waterTargetActivity.targetSlider.setValue(value < 1 ? 1 : value > 30 ? 30 : value);
                    waterTargetActivity.suppressChipListener = false;
                    waterTargetActivity.updateUi();
                    return;
                } catch (NumberFormatException e) {
                    return;
                }
            case 23:
                WaterTargetActivity2 waterTargetActivity2 = (WaterTargetActivity2) target;
                if (waterTargetActivity2.syncingChips || checkedIds.isEmpty()) {
                    return;
                }
                Chip water2Chip = (Chip) waterTargetActivity2.findViewById(checkedIds.get(0).intValue());
                if (water2Chip == null) {
                    return;
                }
                try {
                    int value = Integer.parseInt(water2Chip.getText().toString().trim());
                    waterTargetActivity2.targetMl = value;
                    waterTargetActivity2.syncingChips = true;
                    // These screens clamp the slider to 250 to 7500; a chip labelled 100 stores
                    // targetMl 100 but moves the slider to 250.
                    waterTargetActivity2.targetSlider.setValue(value < 250 ? 250 : value > 7500 ? 7500 : value);
                    waterTargetActivity2.syncingChips = false;
                    waterTargetActivity2.updateDisplay();
                    return;
                } catch (NumberFormatException e) {
                    return;
                }
            case 24:
                WaterTargetActivity2NonR waterTargetActivity2NonR = (WaterTargetActivity2NonR) target;
                if (waterTargetActivity2NonR.syncingChips || checkedIds.isEmpty()) {
                    return;
                }
                Chip water2NonRChip = (Chip) waterTargetActivity2NonR.findViewById(checkedIds.get(0).intValue());
                if (water2NonRChip == null) {
                    return;
                }
                try {
                    int value = Integer.parseInt(water2NonRChip.getText().toString().trim());
                    waterTargetActivity2NonR.targetMl = value;
                    waterTargetActivity2NonR.syncingChips = true;
                    waterTargetActivity2NonR.targetSlider.setValue(value < 250 ? 250 : value > 7500 ? 7500 : value);
                    waterTargetActivity2NonR.syncingChips = false;
                    waterTargetActivity2NonR.updateDisplay();
                    return;
                } catch (NumberFormatException e) {
                    return;
                }
            case 25:
                WaterTargetActivity3 waterTargetActivity3 = (WaterTargetActivity3) target;
                if (waterTargetActivity3.syncingChips || checkedIds.isEmpty()) {
                    return;
                }
                Chip water3Chip = (Chip) waterTargetActivity3.findViewById(checkedIds.get(0).intValue());
                if (water3Chip == null) {
                    return;
                }
                try {
                    int value = Integer.parseInt(water3Chip.getText().toString().trim());
                    waterTargetActivity3.targetMl = value;
                    waterTargetActivity3.syncingChips = true;
                    waterTargetActivity3.targetSlider.setValue(value < 250 ? 250 : value > 7500 ? 7500 : value);
                    waterTargetActivity3.syncingChips = false;
                    waterTargetActivity3.updateDisplay();
                    return;
                } catch (NumberFormatException e) {
                    return;
                }
            case 26:
                WaterTargetActivity3NonR waterTargetActivity3NonR = (WaterTargetActivity3NonR) target;
                if (waterTargetActivity3NonR.syncingChips || checkedIds.isEmpty()) {
                    return;
                }
                Chip water3NonRChip = (Chip) waterTargetActivity3NonR.findViewById(checkedIds.get(0).intValue());
                if (water3NonRChip == null) {
                    return;
                }
                try {
                    int value = Integer.parseInt(water3NonRChip.getText().toString().trim());
                    waterTargetActivity3NonR.targetMl = value;
                    waterTargetActivity3NonR.syncingChips = true;
                    waterTargetActivity3NonR.targetSlider.setValue(value < 250 ? 250 : value > 7500 ? 7500 : value);
                    waterTargetActivity3NonR.syncingChips = false;
                    waterTargetActivity3NonR.updateDisplay();
                    return;
                } catch (NumberFormatException e) {
                    return;
                }
            default:
                // The default branch stores targetMl yet clamps the slider to 1 to 30, unlike the
                // 250 to 7500 range of kinds 23 to 26.
                WaterTargetActivityNonR waterTargetActivityNonR = (WaterTargetActivityNonR) target;
                if (waterTargetActivityNonR.syncingChips || checkedIds.isEmpty()) {
                    return;
                }
                Chip waterNonRChip = (Chip) waterTargetActivityNonR.findViewById(checkedIds.get(0).intValue());
                if (waterNonRChip == null) {
                    return;
                }
                try {
                    int value = Integer.parseInt(waterNonRChip.getText().toString().trim());
                    waterTargetActivityNonR.targetMl = value;
                    waterTargetActivityNonR.syncingChips = true;
                    waterTargetActivityNonR.targetSlider.setValue(value < 1 ? 1 : value > 30 ? 30 : value);
                    waterTargetActivityNonR.syncingChips = false;
                    waterTargetActivityNonR.updateDisplay();
                    return;
                } catch (NumberFormatException e) {
                    return;
                }
        }
    }

    /**
     * Builds a new ProvidedObject on each call; neither kind nor target is used.
     */
    @Override
    public final Object get() {
        return new ProvidedObject();
    }

    /**
     * Clears log_event_dropped and stamps last_metrics_upload_ms inside one transaction, so both
     * statements commit together. If either throws before setTransactionSuccessful, endTransaction
     * in the finally block rolls both back.
     */
    @Override
    public final Object execute() {
        Scheduler2 logEventDatabase = ((EventStore) this.target).scheduler;
        SQLiteDatabase database = logEventDatabase.getDatabase();
        database.beginTransaction();
        try {
            database.compileStatement("DELETE FROM log_event_dropped").execute();
            // The clock's current time is joined into the SQL text as a number, not bound as a
            // parameter.
            database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + logEventDatabase.clock.getTime()).execute();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return null;
    }

    /**
     * kind 3 reads the result as the set of granted health permissions; any other kind reads it as
     * a single Boolean grant for the wallpaper download.
     */
    @Override
    public final void onActivityResult(Object result) {
        int kind = this.kind;
        Object owner = this.target;
        switch (kind) {
            case 3:
                HealthConnectActivity healthConnectActivity = (HealthConnectActivity) owner;
                Set set = (Set) result;
                int none = HealthConnectActivity.NONE;
                ArrayList grantedReads = new ArrayList();
                // Only grants that appear among HealthData's read permissions count, so a result
                // holding just other permissions is handled as if nothing had been granted.
                for (Object permission : set) {
                    if (HealthData.readPermissions().contains((String) permission)) {
                        grantedReads.add(permission);
                    }
                }
                // With no read permission granted, a dialog offers to open Health Connect or to
                // leave; "Not now" finishes the activity, and cancelling the dialog is handed to
                // FinishOnCancelListener.
                if (grantedReads.isEmpty()) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(healthConnectActivity, 0);
                    AlertParams alertParams = alertDialogBuilder.params;
                    alertParams.title = "No health data";
                    alertParams.message = "Nothing was allowed, so the heart-rate and sleep widgets have nothing to show. You can change this any time in Health Connect.";
                    alertDialogBuilder.setPositiveButton("Open Health Connect", (d, which) -> {
                        d.dismiss();
                        healthConnectActivity.openHealthConnect();
                    });
                    alertDialogBuilder.setNegativeButton("Not now", (d, which) -> {
                        d.dismiss();
                        healthConnectActivity.finish();
                    });
                    alertParams.cancelListener = new FinishOnCancelListener(healthConnectActivity, 2);
                    alertDialogBuilder.show();
                } else {
                    List syncTypes = HealthSyncWorker.widgetClasses;
                    // At least one read permission was granted, so background sync is scheduled
                    // first, and then GrantedPermissionsTask runs in the activity's lifecycle
                    // scope with the full granted set, which ties the task to that activity's
                    // lifecycle.
                    AppUtilsKt.scheduleHealthSync(healthConnectActivity);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(healthConnectActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GrantedPermissionsTask(healthConnectActivity, set, null));
                }
                return;
            default:
                WallpaperDetailActivity wallpaperDetailActivity = (WallpaperDetailActivity) owner;
                boolean granted = ((Boolean) result).booleanValue();
                int noFlags = WallpaperDetailActivity.NO_FLAGS;
                // true starts the download; false leaves it undone and shows a snackbar about the
                // storage permission.
                if (granted) {
                    wallpaperDetailActivity.downloadWallpaper();
                    return;
                } else {
                    wallpaperDetailActivity.showErrorSnackbar("Storage permission required to download wallpaper");
                    return;
                }
        }
    }

    /**
     * Runs once the location has been verified, and stores action type 0 when the open-app radio
     * is checked, else 1, along with the choice's query and label. It then redraws widgets,
     * disables the save button so the same values are not saved twice, shows a toast, and posts a
     * LayoutUpdater on the activity's handler 700 ms later.
     */
    @Override
    public final void onVerified(WeatherLocationChoice weatherLocationChoice) {
        WeatherSettingsActivity weatherSettingsActivity = (WeatherSettingsActivity) this.target;
        weatherSettingsActivity.prefs.edit().putInt("weather_action_type", !weatherSettingsActivity.openAppRadio.isChecked() ? 1 : 0).putString("default_weather_location", weatherLocationChoice.query).putString("default_weather_location_label", weatherLocationChoice.label).apply();
        WidgetUpdater.updateAllWidgets(weatherSettingsActivity);
        weatherSettingsActivity.saveButton.setEnabled(false);
        Toast.makeText(weatherSettingsActivity, "Weather settings saved successfully!", Toast.LENGTH_SHORT).show();
        weatherSettingsActivity.handler.postDelayed(new LayoutUpdater(28, weatherSettingsActivity), 700L);
    }

    /**
     * Reapplies the button's current content description through
     * CoroutineBuilder.applyDescription.
     */
    @Override
    public final void onUpdate() {
        CheckableImageButton checkableImageButton = ((Holder) this.target).button;
        CoroutineBuilder.applyDescription(checkableImageButton, checkableImageButton.getContentDescription());
    }

    @Override
    public final void onCancel() {
        ((androidx.fragment.app.a0) this.target).a();
    }

    /**
     * Recomputes visible and maximum inset bounds from the incoming insets and pushes them to the
     * target's items, then returns the same insets so they keep flowing to the caller.
     */
    @Override
    public final InsetsHolder applyInsets(View view, InsetsHolder insetsHolder) {
        ScrimController scrimController = (ScrimController) this.target;
        List list = scrimController.items;
        // Combines the insets of type masks 519 and 64, once for visible and once for maximum insets.
        InsetsBounds visibleBounds = InsetsBounds.max(insetsHolder.insets.getInsetsForType(519), insetsHolder.insets.getInsetsForType(64));
        InsetsBounds maxBounds = InsetsBounds.max(insetsHolder.insets.getMaxInsets(519), insetsHolder.insets.getMaxInsets(64));
        // Items are refreshed only when either bound differs from the stored one, so an inset pass
        // that changes nothing costs no refreshes.
        if (!visibleBounds.equals(scrimController.previousState) || !maxBounds.equals(scrimController.state)) {
            scrimController.previousState = visibleBounds;
            scrimController.state = maxBounds;
            // Walks the list from the end; each item receives the visible bounds as innerBounds
            // and the maximum bounds as outerBounds before it refreshes.
            for (int index = list.size() - 1; index >= 0; index--) {
                BoundsTarget boundsTarget = (BoundsTarget) list.get(index);
                boundsTarget.innerBounds = visibleBounds;
                boundsTarget.outerBounds = maxBounds;
                boundsTarget.refresh();
            }
        }
        return insetsHolder;
    }
}
