/*
 * Array adapter that binds one row layout, list_item_app, for six app-picker screens, and the
 * constructor used decides which screen it serves. Each constructor stores an activityType code
 * from 0 to 5 along with the host, the list and the package manager. getView branches on that code
 * and casts the host and the row's entry to that screen's classes. Each row shows the entry's icon
 * and label, styles the icon from the host's grayscale switch and opacity slider, and ticks the
 * checkbox when the entry's package is in the host's selection set. Those controls are read only
 * while a row binds, so rows already on screen change only when they are bound again.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw ArrayAdapter type leaves the element class unchecked. getView casts each element to the
 * entry class that matches activityType, so a list holding another class throws ClassCastException
 * when its row is bound.
 */
public final class AppListAdapter extends ArrayAdapter {
    /**
     * Fixed by the constructor and never changed. 0 means AppSelectionActivity, 1
     * AppSelectionActivityLargeR, 2 AppSelectionActivityR, 3 AppSelectionActivitySquare and 4
     * AppSelectionActivitySquareR. Any other value, including the 5 the Vertical constructor sets,
     * reaches the AppSelectionActivityVertical branch.
     */
    public final int activityType;
    /**
     * Kept as the shared base type. getView downcasts it to the screen class that activityType
     * names and reads that screen's switch, slider and selection set on every bind.
     */
    public final BaseActivity host;

    /**
     * Used only to get the layout inflater when a row has no view to reuse.
     */
    public final android.content.Context context;
    /**
     * The same list is passed to the super constructor, and getView reads each row's entry from it
     * by position.
     */
    public final List items;
    /**
     * Fetched once per adapter and handed to ResolveInfo.loadIcon for every row that has an icon
     * view.
     */
    public final PackageManager packageManager;

    /**
     * Code 0: rows must be AppEntry objects, and the checkbox reads the host's selectedPackages.
     */
    public AppListAdapter(AppSelectionActivity activity, Context context, ArrayList appEntries) {
        super(context, R.layout.list_item_app, appEntries);
        this.activityType = 0;
        this.host = activity;
        this.context = context;
        this.items = appEntries;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Code 3: rows must be AppEntry5, and the checkbox reads selectedPackages.
     */
    public AppListAdapter(AppSelectionActivitySquare activity, Context context, ArrayList appEntries) {
        super(context, R.layout.list_item_app, appEntries);
        this.activityType = 3;
        this.host = activity;
        this.context = context;
        this.items = appEntries;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Code 1: rows must be AppEntry2, and the checkbox reads selectedPackages.
     */
    public AppListAdapter(AppSelectionActivityLargeR activity, Context context, ArrayList appEntries) {
        super(context, R.layout.list_item_app, appEntries);
        this.activityType = 1;
        this.host = activity;
        this.context = context;
        this.items = appEntries;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Code 2: rows must be AppEntry4, and the checkbox reads selectedPackages.
     */
    public AppListAdapter(AppSelectionActivityR activity, Context context, ArrayList appEntries) {
        super(context, R.layout.list_item_app, appEntries);
        this.activityType = 2;
        this.host = activity;
        this.context = context;
        this.items = appEntries;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Code 4: rows must be AppEntry6, and the host's selectedApps decides the checkbox.
     */
    public AppListAdapter(AppSelectionActivitySquareR appSelectionActivitySquareR, Context context, ArrayList arrayListFilteredEntries) {
        super(context, R.layout.list_item_app, arrayListFilteredEntries);
        this.activityType = 4;
        this.host = appSelectionActivitySquareR;
        this.context = context;
        this.items = arrayListFilteredEntries;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Code 5: rows must be AppEntry7, and selectedApps decides the checkbox. Because getView tests
     * codes 0 to 4 first, this branch is the final else.
     */
    public AppListAdapter(AppSelectionActivityVertical host, Context context, ArrayList items) {
        super(context, R.layout.list_item_app, items);
        this.activityType = 5;
        this.host = host;
        this.context = context;
        this.items = items;
        this.packageManager = context.getPackageManager();
    }
    /**
     * Binds one row. Each branch reuses convertView when one is given, or else inflates
     * list_item_app with attachToRoot false so that the caller adds the view to parent. It then
     * fills whichever widgets the layout has and returns the view.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A constant false. It is the fallback for a host with no switch and the start value of
        // isSelected in the code 3 and 5 branches; the other branches write false directly.
        boolean notChecked = false;
        View view;
        if (this.activityType != 0) {
            if (this.activityType != 1) {
                if (this.activityType != 2) {
                    if (this.activityType != 3) {
                        if (this.activityType != 4) {
                            BaseActivity hostActivity = this.host;
                            Context ctx = this.context;
                            List appList = this.items;
                            PackageManager pm = this.packageManager;
                            // Code 5 branch. The host must be an AppSelectionActivityVertical, or
                            // this cast throws.
                            AppSelectionActivityVertical activity = (AppSelectionActivityVertical)hostActivity;
                            // A reused view is bound again in full below. The filter is set or
                            // cleared, and the alpha, text and tick are always written, so it
                            // drops the state of the row it showed before.
                            view = convertView == null ? ((LayoutInflater)ctx.getSystemService("layout_inflater")).inflate(R.layout.list_item_app, parent, false) : convertView;
                            // get throws IndexOutOfBoundsException for a position outside the
                            // list, and the cast requires an AppEntry7.
                            AppEntry7 entry = (AppEntry7)appList.get(position);
                            boolean isSelected = notChecked;
                            // A null entry skips all binding and returns the view as it is, so a
                            // reused view keeps the content of its previous row.
                            if (entry != null) {
                                ResolveInfo info = entry.resolveInfo;
                                ImageView appIcon = (ImageView)view.findViewById(R.id.app_icon);
                                TextView appName = (TextView)view.findViewById(R.id.app_name);
                                CheckBox appCheckBox = (CheckBox)view.findViewById(R.id.app_checkbox);
                                // Each widget is bound only if the layout contains it, so a
                                // missing icon view does not stop the label and checkbox from
                                // being set.
                                if (appIcon != null) {
                                    appIcon.setImageDrawable(info.loadIcon(pm));
                                    CompoundButton blackWhiteSwitch = activity.grayscaleSwitch;
                                    // A host whose switch is still null counts as unchecked, and
                                    // the icon stays in colour.
                                    boolean grayscaleEnabled = blackWhiteSwitch != null ? blackWhiteSwitch.isChecked() : notChecked;
                                    // When the switch is on, the icon is drawn through the matrix
                                    // that WidgetHelper.createSaturationMatrix returns for 0.
                                    if (grayscaleEnabled) {
                                        ColorMatrix matrix = WidgetHelper.createSaturationMatrix(0.0F);
                                        appIcon.setColorFilter(new ColorMatrixColorFilter(matrix));
                                    } else {
                                        // Clears any filter a reused view still carries from an
                                        // earlier bind that ran while the switch was on.
                                        appIcon.clearColorFilter();
                                    }

                                    Slider slider = activity.opacitySlider;
                                    // The slider's float value is rounded to a whole percent. With
                                    // no slider the icon is treated as 100 percent.
                                    int opacity = slider != null ? Math.round(slider.getValue()) : 100;
                                    // Maps percent to an alpha from 0 to 255 with a floor of 128.
                                    // For example, 100 gives 255, 75 gives round(191.25) = 191, 40
                                    // gives 102, which is raised to 128, and anything above 100 is
                                    // capped at 255.
                                    int iconOpacity = Math.max(128, Math.min(255, Math.round(opacity * 2.55F)));
                                    // setImageAlpha changes only the drawable's alpha, so the
                                    // label and checkbox stay fully opaque.
                                    appIcon.setImageAlpha(iconOpacity);
                                }

                                if (appName != null) {
                                    // The label comes from the entry itself, so no package manager
                                    // lookup is made for the text.
                                    appName.setText((CharSequence)entry.label);
                                }

                                if (appCheckBox != null) {
                                    String pkg = info.activityInfo.packageName;
                                    // The key is the resolved activity's package name, so two
                                    // entries from one package always show the same tick.
                                    isSelected = activity.selectedApps.contains(pkg);
                                    appCheckBox.setChecked(isSelected);
                                }
                            }

                            return view;
                        } else {
                            BaseActivity baseActivity = this.host;
                            Context ctx = this.context;
                            List appList = this.items;
                            PackageManager pm = this.packageManager;
                            // Code 4 branch. The host must be an AppSelectionActivitySquareR, and
                            // rows must be AppEntry6.
                            AppSelectionActivitySquareR activity = (AppSelectionActivitySquareR)baseActivity;
                            // Inflation happens only when the list offers no recycled view.
                            View itemView = convertView == null ? ((LayoutInflater)ctx.getSystemService("layout_inflater")).inflate(R.layout.list_item_app, parent, false) : convertView;
                            AppEntry6 entry = (AppEntry6)appList.get(position);
                            if (entry != null) {
                                ResolveInfo info = entry.resolveInfo;
                                ImageView icon = (ImageView)itemView.findViewById(R.id.app_icon);
                                TextView name = (TextView)itemView.findViewById(R.id.app_name);
                                CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.app_checkbox);
                                if (icon != null) {
                                    icon.setImageDrawable(info.loadIcon(pm));
                                    CompoundButton grayscale = activity.grayscaleSwitch;
                                    // If the host has not created its switch yet, the result is
                                    // false and the icon keeps its colours.
                                    boolean isChecked = grayscale != null ? grayscale.isChecked() : false;
                                    if (isChecked) {
                                        ColorMatrix cm = WidgetHelper.createSaturationMatrix(0.0F);
                                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                                        icon.setColorFilter(filter);
                                    } else {
                                        // This reset is needed because recycled views keep their
                                        // color filter between binds.
                                        icon.clearColorFilter();
                                    }

                                    Slider slider = activity.opacitySlider;
                                    // The same percent-to-alpha rule as the other branches
                                    // applies. At 50 percent, round(127.5) gives 128, which sits
                                    // exactly at the floor.
                                    int progress = slider != null ? Math.round(slider.getValue()) : 100;
                                    int alpha = Math.max(128, Math.min(255, Math.round(progress * 2.55F)));
                                    icon.setImageAlpha(alpha);
                                }

                                if (name != null) {
                                    name.setText((CharSequence)entry.label);
                                }

                                if (checkBox != null) {
                                    String packageName = info.activityInfo.packageName;
                                    // Types 4 and 5 look the package up in selectedApps. Types
                                    // 0 to 3 use selectedPackages.
                                    boolean isApplied = activity.selectedApps.contains(packageName);
                                    checkBox.setChecked(isApplied);
                                }
                            }

                            return itemView;
                        }
                    } else {
                        BaseActivity hostActivity = this.host;
                        Context ctx = this.context;
                        List appList = this.items;
                        PackageManager pm = this.packageManager;
                        // Code 3 branch. The host must be an AppSelectionActivitySquare, and rows
                        // must be AppEntry5.
                        AppSelectionActivitySquare activity = (AppSelectionActivitySquare)hostActivity;
                        view = convertView == null ? ((LayoutInflater)ctx.getSystemService("layout_inflater")).inflate(R.layout.list_item_app, parent, false) : convertView;
                        // A list holding any other entry class fails here with ClassCastException.
                        AppEntry5 entry = (AppEntry5)appList.get(position);
                        boolean isSelected = notChecked;
                        if (entry != null) {
                            ResolveInfo info = entry.resolveInfo;
                            ImageView appIcon = (ImageView)view.findViewById(R.id.app_icon);
                            TextView appName = (TextView)view.findViewById(R.id.app_name);
                            CheckBox appCheckBox = (CheckBox)view.findViewById(R.id.app_checkbox);
                            if (appIcon != null) {
                                appIcon.setImageDrawable(info.loadIcon(pm));
                                CompoundButton blackWhiteSwitch = activity.grayscaleSwitch;
                                boolean grayscaleEnabled = blackWhiteSwitch != null ? blackWhiteSwitch.isChecked() : notChecked;
                                if (grayscaleEnabled) {
                                    ColorMatrix matrix = WidgetHelper.createSaturationMatrix(0.0F);
                                    appIcon.setColorFilter(new ColorMatrixColorFilter(matrix));
                                } else {
                                    appIcon.clearColorFilter();
                                }

                                Slider slider = activity.opacitySlider;
                                // A slider that is present but reads 0 still passes through the
                                // clamp below.
                                int opacity = slider != null ? Math.round(slider.getValue()) : 100;
                                // 0 percent gives 0, which is raised to 128, so a fully lowered
                                // slider still shows icons at about half opacity.
                                int iconOpacity = Math.max(128, Math.min(255, Math.round(opacity * 2.55F)));
                                appIcon.setImageAlpha(iconOpacity);
                            }

                            if (appName != null) {
                                appName.setText((CharSequence)entry.label);
                            }

                            if (appCheckBox != null) {
                                String pkg = info.activityInfo.packageName;
                                // A package absent from selectedPackages gives false. Setting it
                                // explicitly also unticks a reused row that was ticked before.
                                isSelected = activity.selectedPackages.contains(pkg);
                                appCheckBox.setChecked(isSelected);
                            }
                        }

                        return view;
                    }
                } else {
                    BaseActivity baseActivity = this.host;
                    Context ctx = this.context;
                    List appList = this.items;
                    PackageManager pm = this.packageManager;
                    // Code 2 branch. The host must be an AppSelectionActivityR, and rows must be
                    // AppEntry4.
                    AppSelectionActivityR activity = (AppSelectionActivityR)baseActivity;
                    View itemView = convertView == null ? ((LayoutInflater)ctx.getSystemService("layout_inflater")).inflate(R.layout.list_item_app, parent, false) : convertView;
                    // The position must lie inside the list that was passed to the constructor.
                    AppEntry4 entry = (AppEntry4)appList.get(position);
                    if (entry != null) {
                        ResolveInfo info = entry.resolveInfo;
                        ImageView icon = (ImageView)itemView.findViewById(R.id.app_icon);
                        TextView name = (TextView)itemView.findViewById(R.id.app_name);
                        CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.app_checkbox);
                        if (icon != null) {
                            // The icon is loaded again through the package manager on every bind;
                            // this code keeps no cache of drawables.
                            icon.setImageDrawable(info.loadIcon(pm));
                            CompoundButton grayscale = activity.grayscaleSwitch;
                            boolean isChecked = grayscale != null ? grayscale.isChecked() : false;
                            if (isChecked) {
                                ColorMatrix cm = WidgetHelper.createSaturationMatrix(0.0F);
                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                                icon.setColorFilter(filter);
                            } else {
                                icon.clearColorFilter();
                            }

                            Slider slider = activity.opacitySlider;
                            int progress = slider != null ? Math.round(slider.getValue()) : 100;
                            // 100 percent gives 255, which is fully opaque.
                            int alpha = Math.max(128, Math.min(255, Math.round(progress * 2.55F)));
                            icon.setImageAlpha(alpha);
                        }

                        if (name != null) {
                            name.setText((CharSequence)entry.label);
                        }

                        if (checkBox != null) {
                            String packageName = info.activityInfo.packageName;
                            // Membership of the package name in selectedPackages decides the tick.
                            boolean isApplied = activity.selectedPackages.contains(packageName);
                            checkBox.setChecked(isApplied);
                        }
                    }

                    return itemView;
                }
            } else {
                BaseActivity baseActivity = this.host;
                Context ctx = this.context;
                List appList = this.items;
                PackageManager pm = this.packageManager;
                // Code 1 branch. The host must be an AppSelectionActivityLargeR, and rows must be
                // AppEntry2.
                AppSelectionActivityLargeR activity = (AppSelectionActivityLargeR)baseActivity;
                View itemView = convertView == null ? ((LayoutInflater)ctx.getSystemService("layout_inflater")).inflate(R.layout.list_item_app, parent, false) : convertView;
                // A null element is allowed here and leaves the view unbound.
                AppEntry2 entry = (AppEntry2)appList.get(position);
                if (entry != null) {
                    ResolveInfo info = entry.resolveInfo;
                    ImageView icon = (ImageView)itemView.findViewById(R.id.app_icon);
                    TextView name = (TextView)itemView.findViewById(R.id.app_name);
                    CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.app_checkbox);
                    if (icon != null) {
                        icon.setImageDrawable(info.loadIcon(pm));
                        CompoundButton grayscale = activity.grayscaleSwitch;
                        boolean isChecked = grayscale != null ? grayscale.isChecked() : false;
                        if (isChecked) {
                            ColorMatrix cm = WidgetHelper.createSaturationMatrix(0.0F);
                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                            icon.setColorFilter(filter);
                        } else {
                            icon.clearColorFilter();
                        }

                        Slider slider = activity.opacitySlider;
                        // A slider value such as 62.6 rounds to 63 before scaling, which gives
                        // round(160.65) = 161.
                        int progress = slider != null ? Math.round(slider.getValue()) : 100;
                        int alpha = Math.max(128, Math.min(255, Math.round(progress * 2.55F)));
                        icon.setImageAlpha(alpha);
                    }

                    if (name != null) {
                        name.setText((CharSequence)entry.label);
                    }

                    if (checkBox != null) {
                        String packageName = info.activityInfo.packageName;
                        // The check uses the package of the entry's activity, not the label shown
                        // in the row.
                        boolean isApplied = activity.selectedPackages.contains(packageName);
                        checkBox.setChecked(isApplied);
                    }
                }

                return itemView;
            }
        } else {
            BaseActivity baseActivity = this.host;
            Context ctx = this.context;
            List appList = this.items;
            PackageManager pm = this.packageManager;
            // Code 0 branch. The host must be an AppSelectionActivity, and rows must be AppEntry
            // objects.
            AppSelectionActivity activity = (AppSelectionActivity)baseActivity;
            View itemView = convertView == null ? ((LayoutInflater)ctx.getSystemService("layout_inflater")).inflate(R.layout.list_item_app, parent, false) : convertView;
            // The cast requires the list to hold AppEntry objects for this code.
            AppEntry entry = (AppEntry)appList.get(position);
            if (entry != null) {
                ResolveInfo info = entry.resolveInfo;
                ImageView icon = (ImageView)itemView.findViewById(R.id.app_icon);
                TextView name = (TextView)itemView.findViewById(R.id.app_name);
                CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.app_checkbox);
                if (icon != null) {
                    // The drawable is replaced on every bind, so a reused view never shows the
                    // icon of another row.
                    icon.setImageDrawable(info.loadIcon(pm));
                    CompoundButton grayscale = activity.grayscaleSwitch;
                    boolean isChecked = grayscale != null ? grayscale.isChecked() : false;
                    if (isChecked) {
                        ColorMatrix cm = WidgetHelper.createSaturationMatrix(0.0F);
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                        icon.setColorFilter(filter);
                    } else {
                        // Clearing the filter matters for reused views that were bound while
                        // grayscale was on.
                        icon.clearColorFilter();
                    }

                    Slider slider = activity.opacitySlider;
                    int progress = slider != null ? Math.round(slider.getValue()) : 100;
                    // The floor of 128 keeps every icon at least half visible, whatever the slider
                    // shows.
                    int alpha = Math.max(128, Math.min(255, Math.round(progress * 2.55F)));
                    icon.setImageAlpha(alpha);
                }

                if (name != null) {
                    name.setText((CharSequence)entry.label);
                }

                if (checkBox != null) {
                    String packageName = info.activityInfo.packageName;
                    // Reads selectedPackages, as do codes 1, 2 and 3.
                    boolean isApplied = activity.selectedPackages.contains(packageName);
                    checkBox.setChecked(isApplied);
                }
            }

            // Returns the view bound above, or the reused view unchanged when the entry was null.
            return itemView;
        }
    }
}
