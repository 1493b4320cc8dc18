/*
 * Routes clicks from many screens through one listener: type picks a branch, target is cast to the
 * class that branch expects, and value is passed on as a position or index. Branches either
 * delegate straight to the target or change its state, persist a choice, show a confirmation
 * dialog, or check a runtime permission before starting a picker or a location lookup. A target
 * that does not match its type's expected class throws ClassCastException on click.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.ColorSettingsActivity;
import com.renroza.liquidglass.widgets.activities.HabitActivity;
import com.renroza.liquidglass.widgets.activities.HabitActivityNonR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivity;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivityR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveLargeActivityR;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;
import com.renroza.liquidglass.widgets.helper.SettingsModePreviews;
import com.renroza.liquidglass.widgets.helper.TutorialHandler;

public final class ActionClickListener implements View.OnClickListener{
    public final int type;
    public final Object target;
    public final int value;

    /**
     * Arguments arrive as value, type, target, which is not the field order, so swapping the two
     * ints selects the wrong branch without any error.
     */
    public ActionClickListener(int value, int type, Object target) {
        this.type = type;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(View v) {
        int value = this.value;
        Object target = this.target;
        // Types 0 to 11 have their own branches; every other type, negatives included, falls to
        // the world clock branch under default.
        switch (type) {
            case 0: ((ImageActionListener) ((SelectionAdapter) target).source).onItemClick(value); break;

            case 1: { // Category selection
                ColorSettingsActivity dock = (ColorSettingsActivity) target;
                // Re-selecting the current category does nothing; a new one clears lastCategory to
                // -1, saves the choice under selected_color_category, then animates the change.
                if (dock.selectedCategory != value) {
                    dock.selectedCategory = value;
                    dock.lastCategory = -1;
                    dock.preferences.edit().putInt("selected_color_category", value).apply();
                    dock.animateCategoryChange(value);
                }
                break;
            }

            case 2: { // Color palette selection
                MultiCallback callback = ((PaletteItemHolder)target).holder.multiCallback;
                // Without a callback there is no palette to apply, so the click returns before any
                // animation.
                if (callback==null)return;
                // Shrinks the pressed view to 90% over 100 ms, then hands it to ViewRunnable as
                // the end action.
                v.animate()
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .setDuration(100)
                        .withEndAction(new ViewRunnable(10,v))
                        .start();

                ColorSettingsActivity activity = (ColorSettingsActivity) callback.target;
                Section category = (Section) callback.payload;

                // Store selected index
                activity.lastCategory = value;

                // value indexes the category's items, which must hold a ColorPreset at that
                // position.
                ColorPreset palette = (ColorPreset) category.items.get(value);

                activity.iconColor = palette.iconColor;
                activity.bgColor = palette.bgColor;
                // Either swatch view may be null, so each is painted only when present, while the
                // color fields are set regardless.
                if (activity.iconColorView != null)
                    activity.iconColorView.setBackgroundColor(activity.iconColor);
                if (activity.bgColorView != null)
                    activity.bgColorView.setBackgroundColor(activity.bgColor);

                activity.paletteAdapter.setSelectedPosition(value);

                // Masking with 0xFFFFFF drops the alpha byte, so 0xFF3366CC prints as #3366CC and
                // the toast reads like Icon: #3366CC | Shape: #FFFFFF.
                String msg = "Icon: " +
                        String.format("#%06X", (0xFFFFFF & palette.iconColor)) +
                        " | Shape: " +
                        String.format("#%06X", (0xFFFFFF & palette.bgColor));
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                break;
            }case 3: {
                ((DockLiveOverlay) target).selectTab(value);
                break;
            }
            case 4: { // Ask before marking today as done
                // Nothing is marked here; only the Yes button's HabitConfirmListener acts, and
                // Cancel has no listener attached.
                HabitActivity activity = (HabitActivity) target;
                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
                AlertParams params = builder.params;
                params.title = "Are you Sure";
                params.message = "Mark today as done? This can't be changed later.";
                builder.setNegativeButton("Cancel",null);
                builder.setPositiveButton("Yes", new HabitConfirmListener(activity, value, 0));
                builder.show();

                break;
            }case 5: { // Ask before marking today as done
                // Same dialog as type 4 for the other habit screen, except HabitConfirmListener
                // gets 1 instead of 0 as its last argument.
                HabitActivityNonR activity = (HabitActivityNonR) target;
                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
                AlertParams params = builder.params;
                params.title = "Are you Sure";
                params.message = "Mark today as done? This can't be changed later.";
                builder.setNegativeButton("Cancel",null);
                builder.setPositiveButton("Yes", new HabitConfirmListener(activity, value, 1));
                builder.show();

                break;
            }case 6: {
                PhotoLoveActivity activity = (PhotoLoveActivity) target;
                // The chosen slot is stored before branching, so it is already set whichever path
                // ends up launching.
                activity.selectedIndex = value;
                // From API 33 (TIRAMISU) the picker opens with no storage check; below it, a
                // WRITE_EXTERNAL_STORAGE result other than 0 (granted) sends the permission array
                // to cropLauncher instead of opening the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.launchImagePicker();
                } else {
                    String[] permissions={"android.permission.WRITE_EXTERNAL_STORAGE"};
                    if (PermissionHelper.checkSelfPermission(activity,permissions[0])!=0)
                        activity.cropLauncher.launch(permissions,null);
                    else activity.launchImagePicker();
                }
                break;
            }case 7: {
                PhotoLoveActivityR activity = (PhotoLoveActivityR) target;
                // Same flow as type 6 for PhotoLoveActivityR.
                activity.selectedIndex = value;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.launchImagePicker();
                } else {
                    String[] permissions={"android.permission.WRITE_EXTERNAL_STORAGE"};
                    if (PermissionHelper.checkSelfPermission(activity,permissions[0])!=0)
                        activity.cropLauncher.launch(permissions,null);
                    else activity.launchImagePicker();
                }
                break;
            }case 8: {
                PhotoLoveLargeActivityR activity = (PhotoLoveLargeActivityR) target;
                // Same flow again for PhotoLoveLargeActivityR.
                activity.selectedIndex = value;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.launchImagePicker();
                } else {
                    String[] permissions={"android.permission.WRITE_EXTERNAL_STORAGE"};
                    if (PermissionHelper.checkSelfPermission(activity,permissions[0])!=0)
                        activity.cropLauncher.launch(permissions,null);
                    else activity.launchImagePicker();
                }
                break;
            }
            case 9: SettingsModePreviews.onReplayClicked((SettingsModePreviews) target,value,v);
                break;
            case 10: ((TutorialHandler) target).openVideoLink(value);
                break;
            case 11: { // Select world clock location
                WorldClockConfigActivity4 activity = (WorldClockConfigActivity4) target;
                // The row index is saved first; with fine location granted the position is fetched
                // now, otherwise the permission request is launched instead.
                activity.activeIndex = value;

                if (PermissionHelper.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    activity.fetchCurrentLocation();
                } else {
                    activity.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION",null);
                }
                break;
            }
            default: { // Select world clock location
                // Mirrors type 11 for WorldClockConfigActivity4R, using currentIndex and
                // requestLocation.
                WorldClockConfigActivity4R activity = (WorldClockConfigActivity4R) target;
                activity.currentIndex = value;

                if (PermissionHelper.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    activity.requestLocation();
                } else {
                    activity.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION",null);
                }
                break;
            }
        }
    }
}
