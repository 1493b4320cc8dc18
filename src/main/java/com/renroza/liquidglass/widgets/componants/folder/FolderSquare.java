/*
 * Renders a home-screen folder widget that shows up to four chosen apps as round icons over a
 * blurred wallpaper image, and opens an app when its slot is tapped. Per-widget choices (app list,
 * icon pack, grayscale, opacity) come from the FolderWidgetPrefs store. The default preferences
 * hold the gate flag and the sizing thresholds. Framework callbacks pass into updateWidget, which
 * builds one RemoteViews, draws each icon bitmap, attaches a broadcast to each slot and pushes the
 * result through WidgetCaptureUpdates. Slot taps come back through onReceive, which finds the
 * package by its position in the same saved list. Icon-pack lookup tries an appfilter mapping
 * first, then drawable names built from the package or component, then looser name fragments.
 */
package com.renroza.liquidglass.widgets.componants.folder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetSize;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.LogHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

/**
 * Keeps no instance state: its only field is a static constant and every helper is static, so
 * refreshAllWidgets and other callers can render without a provider instance. All per-widget data
 * is re-read from preferences on each call.
 */
public class FolderSquare extends AppWidgetProvider {

    /**
     * Leaves only the hint text visible by hiding the four-dot control and all four icon slots.
     * updateWidget builds a fresh RemoteViews from the layout and, in its gated branch, hides the
     * hint again, so a later full update does not inherit this state.
     */
    public static void showHintOnly(RemoteViews views) {
        views.setViewVisibility(R.id.four_dot, View.GONE);
        views.setViewVisibility(R.id.app_icon_1, View.GONE);
        views.setViewVisibility(R.id.app_icon_2, View.GONE);
        views.setViewVisibility(R.id.app_icon_3, View.GONE);
        views.setViewVisibility(R.id.app_icon_4, View.GONE);
        views.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
    }

    /**
     * Builds the tap target that opens WidgetConfigureActivity in reconfigure mode. It carries the
     * AppSelectionActivitySquare intent as a nested extra for that screen's single-tap action.
     * refreshAllWidgets attaches it to the hint text, and updateWidget builds an equivalent intent
     * inline for the four-dot control.
     */
    public static PendingIntent buildEditIntent(int widgetId, Context context) {
        Intent selIntent = WidgetUtils.newWidgetIntent(widgetId, context, AppSelectionActivitySquare.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        Intent configIntent = WidgetUtils.newWidgetIntent(widgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", selIntent);
        configIntent.putExtra("action_label", "Edit Folder");
        // NEW_TASK is needed because the activity is launched from a widget host rather than from
        // an activity. CLEAR_TOP brings an existing configure screen forward instead of stacking
        // another one.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return WidgetTapIntents.getActivity(context, widgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Pixel format for the full-quality icon path: the final icon, the scaled draw buffer and the
     * circle mask all use it. At four bytes per pixel, it feeds the memory tally in updateWidget.
     */
    public static final Bitmap.Config iconBitmapConfig = Bitmap.Config.ARGB_8888;


    /**
     * Parses the comma-joined package list stored for this widget into slot order. Index 0 is the
     * first icon slot, and onReceive uses the same index. Empty segments are dropped before
     * trimming, so "a, b,,c" yields [a, b, c], and an empty stored value yields an empty list.
     */
    public static ArrayList<String> getSelectedApps(int widgetId,Context context) {
        ArrayList<String> selectedApps = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        String savedApps = WidgetUtils.getPrefString("selected_apps_", widgetId, prefs, "");

        if (!savedApps.isEmpty()) {
            String[] appArray = savedApps.split(",");
            for (String app : appArray) {
                if (!app.isEmpty()) {
                    selectedApps.add(app.trim());
                }
            }
        }

        return selectedApps;
    }

    /**
     * Reads the per-widget icon opacity percentage, defaulting to 100, and clamps it to 50..100. A
     * stored 30 becomes 50 and 120 becomes 100; updateWidget then maps the result to an image
     * alpha.
     */
    public static int getIconOpacity(int widgetId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs",Context.MODE_PRIVATE);
        int backgroundOpacity = prefs.getInt("icon_opacity_" + widgetId, 100);

        // Ensure opacity is between 50% and 100%
        return Math.max(50, Math.min(100, backgroundOpacity));
    }



    /**
     * Resolves an app's icon from the installed icon pack named by packageName, or returns null so
     * the caller falls back to the launcher icon; "default" and the empty string both mean no
     * pack. After confirming the pack is installed and loading its Resources, it builds a
     * component string and tries three lookups in order: the pack's appfilter mapping, drawables
     * named after the component or package, then shorter name fragments. The first non-null
     * drawable wins, and any unexpected exception is logged and also yields null.
     */
    public static Drawable loadIconPackIcon(Context context, ResolveInfo appInfo, String packageName) {
        if (packageName.isEmpty() || packageName.equals("default")) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();

            // Check if icon pack is installed
            try {
                pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderSquare", "Icon pack not found: " + packageName);
                return null;
            }

            Resources iconPackResources;
            try {
                iconPackResources = pm.getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderSquare", "Cannot get resources for icon pack: " + packageName);
                return null;
            }

            // Get app details
            String appPackageName = appInfo.activityInfo.packageName;
            String appClassName = appInfo.activityInfo.name;

            // Create component name in proper format
            String componentName;
            // Prefers the component of the package's launch intent, whose toString form is
            // ComponentInfo{package/class}, the format appfilter files use for components. When
            // there is no launch intent, the same format is built from the resolved activity, e.g.
            // ComponentInfo{com.example.app/com.example.app.MainActivity}.
            try {
                // Try to get the proper component name format
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
                if (intent != null && intent.getComponent() != null) {
                    componentName = intent.getComponent().toString();
                } else {
                    componentName = "ComponentInfo{" + appPackageName + "/" + appClassName + "}";
                }
            } catch (Exception e) {
                Log.e("FolderSquare", "Error getting component name", e);
                componentName = "ComponentInfo{" + appPackageName + "/" + appClassName + "}";
            }

            Log.d("FolderSquare", "Looking for component: " + componentName);

            // Try standard method via appfilter.xml
            Drawable icon = null;

            // The appfilter step only yields a drawable name, which is turned into a resource id
            // inside the pack's own Resources. An id of 0 means the pack names a mapping but has
            // no such drawable, so lookup falls through to the name-based searches.
            try {
                String drawableName = findAppFilterIcon(iconPackResources, packageName, componentName, appPackageName);

                if (drawableName != null) {
                    try {
                        int resId = iconPackResources.getIdentifier(drawableName, "drawable", packageName);
                        if (resId != 0) {
                            icon = iconPackResources.getDrawable(resId);
                            if (icon != null) {
                                Log.d("FolderSquare", "Found icon from appfilter: " + drawableName);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("FolderSquare", "Error getting drawable: " + drawableName, e);
                    }
                }
            } catch (Exception e) {
                Log.e("FolderSquare", "Error trying appfilter", e);
            }

            if (icon == null) {
                Drawable directMappingIcon = findIconByDirectName(iconPackResources, packageName,
                        componentName, appPackageName);
                if (directMappingIcon != null) {
                    icon = directMappingIcon;
                }
            }

            // Runs only when both earlier lookups failed, because its candidate names, such as a
            // lone package segment, are the least specific of the three.
            if (icon == null) {
                Drawable alternativeFormatsIcon = findIconByAltNames(iconPackResources, packageName,
                        appPackageName, appClassName);
                if (alternativeFormatsIcon != null) {
                    icon = alternativeFormatsIcon;
                }
            }

            if (icon == null) {
                Log.d("FolderSquare", "No icon found in pack " + packageName + " for " + appPackageName);
            }

            return icon;
        } catch (Exception e) {
            Log.e("FolderSquare", "Error accessing icon pack: " + packageName, e);
            return null;
        }
    }

    /**
     * Returns the drawable name mapped to the component, or null. The pack's res/xml/appfilter
     * resource is read first. If that resource is missing or gives no mapping,
     * assets/appfilter.xml is parsed instead, and a missing asset only logs at debug level and
     * returns null.
     */
    public static String findAppFilterIcon(Resources iconPackResources, String packageName,
                                            String componentName, String appPackageName) {
        try {
            // Try to get resource IDs - different icon packs may use different approaches
            int appfilterId = iconPackResources.getIdentifier("appfilter", "xml", packageName);

            if (appfilterId != 0) {
                // Try with resource ID
                try (XmlResourceParser parser = iconPackResources.getXml(appfilterId)) {
                    String drawableName = findAppFilterMapping(parser, componentName, appPackageName);
                    if (drawableName != null) {
                        return drawableName;
                    }
                } catch (Exception e) {
                    Log.e("FolderSquare", "Error reading appfilter from resources", e);
                }
            }

            // Otherwise fall back to assets; some icon packs put appfilter there
            try (InputStream is = iconPackResources.getAssets().open("appfilter.xml")) {
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = parserFactory.newPullParser();
                parser.setInput(is, "UTF-8");

                return findAppFilterMapping(parser, componentName, appPackageName);
            } catch (Exception e) {
                Log.d("FolderSquare", "No appfilter.xml in assets for " + packageName);
                return null;
            }
        } catch (Exception e) {
            Log.e("FolderSquare", "Error reading appfilter.xml", e);
        }

        return null;
    }

    /**
     * Walks every item element, reading its component and drawable attributes, and ignores items
     * missing either one. An exact component match returns at once. Otherwise the first item whose
     * component's package equals appPackageName is remembered and returned after the document
     * ends, or null if none matched.
     */
    public static String findAppFilterMapping(XmlPullParser parser, String componentName,
                                               String appPackageName) {
        int eventType;
        String packageMappingDrawable = null;
        try {
            // If the parser cannot report even its first event there is nothing to scan, so null
            // is returned.
            eventType = parser.getEventType();
        } catch (Exception e) {
            Log.e("FolderSquare", "Error parsing appfilter.xml", e);
            return null;
        }

        while (eventType != XmlPullParser.END_DOCUMENT) {
            try {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName != null && tagName.equals("item")) {
                        String component = null;
                        String drawable = null;

                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            try {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);

                                if (attrName == null || attrValue == null) continue;

                                if (attrName.equals("component")) {
                                    component = attrValue;
                                } else if (attrName.equals("drawable")) {
                                    drawable = attrValue;
                                }
                            } catch (Exception e) {
                                // Skip unreadable attribute
                            }
                        }

                        if (component != null && drawable != null) {
                            // Try exact component name match (most specific)
                            if (component.equals(componentName)) {
                                Log.d("FolderSquare", "Found mapping: " + component + " -> " + drawable);
                                return drawable;
                            }

                            // Save package-level match as fallback (if we find a component match later, it overrides this)
                            if (packageMappingDrawable == null && appPackageName != null) {
                                // Strips an optional ComponentInfo{...} wrapper and then the
                                // /class suffix.
                                // ComponentInfo{com.example.app/com.example.app.Main} becomes
                                // com.example.app, and com.example.app/.Main also becomes
                                // com.example.app. A value with no slash, or with the slash at
                                // index 0, is compared whole.
                                String extractedPackage = component;

                                // Handle full ComponentInfo format
                                int startIdx = extractedPackage.indexOf('{');
                                int endIdx = extractedPackage.lastIndexOf('}');

                                if (startIdx >= 0 && endIdx > startIdx) {
                                    extractedPackage = extractedPackage.substring(startIdx + 1, endIdx);
                                }

                                // Get just the package name
                                int slashIdx = extractedPackage.indexOf('/');
                                if (slashIdx > 0) {
                                    extractedPackage = extractedPackage.substring(0, slashIdx);
                                }

                                if (appPackageName.equals(extractedPackage)) {
                                    packageMappingDrawable = drawable;
                                }
                            }
                        }
                    }
                }

                eventType = parser.next();
            } catch (Exception e) {
                // Skip the broken element and keep reading
                try {
                    // After a failure, one extra next() moves past the bad event. If even that
                    // fails, the loop stops and any package-level match found so far is returned.
                    eventType = parser.next();
                } catch (Exception ex) {
                    break;
                }
            }
        }

        if (packageMappingDrawable != null) {
            Log.d("FolderSquare", "appfilter: package-level match for " + appPackageName + " → " + packageMappingDrawable);
        }

        return packageMappingDrawable; // may be null
    }
    /**
     * Tries drawables named after the app itself: first the component string with dots and the
     * slash turned into underscores, then the package with underscores, then the package
     * unchanged. ComponentInfo{com.example.app/com.example.app.Main} gives
     * com_example_app_com_example_app_main, then com_example_app, then com.example.app. The first
     * format drops the string's last character, which for the component strings built in
     * loadIconPackIcon is the closing brace.
     */
    public static Drawable findIconByDirectName(Resources iconPackResources, String packageName,
                                                 String componentName, String appPackageName) {
        try {
            String[] mappingFormats = {
                    componentName.substring(componentName.indexOf('{') + 1, componentName.length() - 1).toLowerCase().replace(".", "_").replace("/", "_"),
                    appPackageName.toLowerCase().replace(".", "_"),
                    appPackageName.toLowerCase()
            };

            for (String format : mappingFormats) {
                int resId = iconPackResources.getIdentifier(format, "drawable", packageName);
                if (resId != 0) {
                    try {
                        Drawable directIcon = iconPackResources.getDrawable(resId);
                        if (directIcon != null) {
                            Log.d("FolderSquare", "Found icon from direct mapping: " + format + " for " + appPackageName);
                            return directIcon;
                        }
                    } catch (Exception e) {
                        // Try the next format
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderSquare", "Error trying direct mapping", e);
        }
        return null;
    }

    /**
     * Builds a wider candidate list: the package as is and with underscores, then each lowercase
     * package segment from last to first, then the activity's simple class name, skipping whatever
     * isCommonPart rejects. For com.example.notes with class com.example.notes.NotesActivity, the
     * order is com.example.notes, com_example_notes, notes, example, notesactivity. The first name
     * with a loadable drawable wins.
     */
    public static Drawable findIconByAltNames(Resources iconPackResources, String packageName,
                                               String appPackageName, String appClassName) {
        try {
            List<String> possibleNames = new ArrayList<>();
            possibleNames.add(appPackageName);
            possibleNames.add(appPackageName.replace(".", "_"));

            String[] packageNameParts = appPackageName.toLowerCase().split("\\.");
            for (int i = packageNameParts.length - 1; i >= 0; i--) {
                if (!isCommonPart(packageNameParts[i])) {
                    possibleNames.add(packageNameParts[i]);
                }
            }

            // lastIndexOf returns -1 when the class name has no dot, so the substring then starts
            // at 0 and the whole name is used.
            String lastClassPart = appClassName.substring(appClassName.lastIndexOf('.') + 1).toLowerCase();
            if (!isCommonPart(lastClassPart)) {
                possibleNames.add(lastClassPart);
            }

            for (String name : possibleNames) {
                if (name != null && !name.isEmpty()) {
                    int resId = iconPackResources.getIdentifier(name, "drawable", packageName);
                    if (resId != 0) {
                        try {
                            Drawable altIcon = iconPackResources.getDrawable(resId);
                            if (altIcon != null) {
                                Log.d("FolderSquare", "Found icon from alternative format: " + name + " for " + appPackageName);
                                return altIcon;
                            }
                        } catch (Exception ex) {
                            // Try next format
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderSquare", "Error trying alternative formats", e);
        }
        return null;
    }

    /**
     * Rejects segments too generic to identify an app: null, anything of two characters or fewer
     * (such as io or tv), and a fixed list of common package and activity words. The switch is
     * case-sensitive; both callers lowercase the input first.
     */
    private static boolean isCommonPart(String part) {
        if (part == null || part.length() <= 2) return true;

        switch (part) {
            case "com":
            case "org":
            case "net":
            case "android":
            case "apps":
            case "app":
            case "main":
            case "pro":
            case "free":
            case "mobile":
            case "ui":
            case "client":
            case "launcher":
            case "activity":
            case "mainactivity":
            case "startactivity":
                return true;
            default:
                return false;
        }
    }

    /**
     * Redraws every requested widget using the size options the host reports for that id. The
     * service start before the loop runs once per update call, not once per widget.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Make sure the theme checker service is running
        ServiceHelper.startServiceIfNotStarted(context, FolderSquare.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }
    }

    /**
     * Called when the host resizes the widget. It redraws at once with the new options, then asks
     * WidgetConfigureActivity to schedule its resize step for that id.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId, context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    /**
     * super.onReceive runs first so standard widget broadcasts still reach onUpdate, onDeleted and
     * the other callbacks. Only the OPEN_APP action is handled here.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Handle click events on app icons
        if ("OPEN_APP".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // The slot index is matched against the current saved list at tap time. If the list
            // changed after the last redraw, the tap launches whatever package now sits at that
            // index, and an index past the end does nothing.
            int position = intent.getIntExtra("APP_POSITION", 0);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                ArrayList<String> selectedApps = getSelectedApps(appWidgetId,context);
                if (position < selectedApps.size()) {
                    String packageName = selectedApps.get(position);

                    Intent launchIntent = context.getPackageManager()
                            .getLaunchIntentForPackage(packageName);

                    // A package with no launcher activity yields null and the tap is ignored.
                    // NEW_TASK is required to start an activity from a receiver context.
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }

    /**
     * Builds and pushes the full view for one widget: the gate flag chooses the layout, then the
     * background, icon slots, sizing and tap targets are filled in on that RemoteViews. A failure
     * when pushing is logged rather than thrown. options may be null, which falls back to 48dp
     * icons and skips layout sizing.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds come from the default preferences and are used only by the layout sizing
        // near the end. Widgets shorter than MIN_HEIGHT_THRESHOLD are sized from their width,
        // capped at MAX_WIDTH_FOR_SCALING.
        int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_WIDTH_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // When the default preference named FolderSquare is not true, the material_you_for_2
        // layout is used and its unlicensedLayout tap goes to LicenseGate.recoveryIntent. The
        // background, hint and four-dot tint steps are then skipped, but the icon slots and tap
        // targets below are still set on whichever layout was chosen.
        if (!prefs.getBoolean("FolderSquare", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, LicenseGate.recoveryIntent(context));
        } else {
        views = new RemoteViews(context.getPackageName(), R.layout.folder_square_r);
        
        // Load the blurred wallpaper background bitmap
        Bitmap bgBmp = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
        // With no saved blur bitmap, the background image keeps the layout's default, and neither
        // the overlay nor the tint is applied.
        if (bgBmp != null) {
            BlurConfig config = BlurConfig.load(context);
            int lightDark = config.getDarkLightColor();
            // A nonzero dark/light colour is painted over the bitmap. The copy is mutable because
            // a Canvas needs a mutable bitmap, and it leaves the helper's bitmap unchanged.
            // SRC_ATOP draws the colour only where the background already has alpha, so
            // transparent corners stay transparent.
            if (lightDark != 0) {
                bgBmp = bgBmp.copy(bgBmp.getConfig(), true);
                Canvas c = new Canvas(bgBmp);
                Paint overlayPaint = WidgetHelpers.createColorPaint(lightDark);
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                c.drawPaint(overlayPaint);
            }
            views.setImageViewBitmap(R.id.background_image, bgBmp);
            
            // The tint is a colour filter on the ImageView, applied on top of the baked-in
            // overlay; a value of 0 means no tint.
            int tintColor = config.getTintColor();
            if (tintColor != 0) {
                views.setInt(R.id.background_image, "setColorFilter", tintColor);
            }
        }
        views.setViewVisibility(R.id.folder_hint_text, View.GONE);
        int fourDotBg = LogHelper.resolveTintColor(context, views, R.id.four_dot, 0);
        views.setInt(R.id.four_dot, "setColorFilter", fourDotBg);
        }
        // Get selected apps and settings for this specific widget
        ArrayList<String> selectedApps = getSelectedApps(appWidgetId,context);
        // Defaults used when nothing is saved: no icon pack ("default") and grayscale on.
        String iconPackPackage = WidgetUtils.getPrefString("icon_pack_", appWidgetId, context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE), "default");
        boolean grayscaleEnabled = LogHelper.getPrefBoolean("grayscale_", appWidgetId, context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE), true);
        int iconOpacity = getIconOpacity(appWidgetId, context);

        // Calculate alpha value:
        // 50 -> 128, 100 -> 255 (linear mapping)
        int iconAlpha = Math.round(iconOpacity * 2.55f);
        iconAlpha = Math.max(128, Math.min(255, iconAlpha));

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists every activity that appears in the launcher. A slot is filled only when its saved
        // package owns one of them, and the first matching entry supplies both the icon and the
        // component used for the icon-pack lookup.
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);

        // Calculate icon size based on widget dimensions
        int iconSizeDp;
        if (options != null) {
            // Get widget dimensions
            int minWidth = WidgetSize.width(options, 0);
            int minHeight = WidgetSize.height(options, 0);
            // The smaller of width and height sets the icon size. At or below 80 it gives 36dp, at
            // or above 200 it gives 64dp, and in between the size is interpolated and truncated.
            // For example, 140 gives t = 0.5 and 36 + 14 = 50dp, and 100 gives t ≈ 0.167 and 36 +
            // 4 = 40dp.
            int minSize = Math.min(minWidth, minHeight);

            // Linear interpolation between 36dp (for size 80) and 64dp (for size 200)
            if (minSize <= 80) {
                iconSizeDp = 36;
            } else if (minSize >= 200) {
                iconSizeDp = 64;
            } else {
                // Linear interpolation
                float t = (minSize - 80) / (200f - 80);
                iconSizeDp = 36 + (int)(t * (64 - 36));
            }

            Log.d("FolderSquare", "Widget dimensions: " + minWidth + "x" + minHeight +
                    ", calculated icon size: " + iconSizeDp + "dp");
        } else {
            // Default to 48dp if no dimensions available
            iconSizeDp = 48;
        }
        // Convert DP to pixels for the icon bitmap
        int iconSizePixels = Math.round(iconSizeDp * context.getResources().getDisplayMetrics().density);

        Log.d("FolderSquare", "Widget " + appWidgetId + " using icon pack: " + iconPackPackage +
                ", icon size: " + iconSizeDp + "dp (" + iconSizePixels + "px)");

        // Track approximate memory usage
        long totalMemoryUsed = 0;

        // Load and display app icons
        for (int i = 0; i < 4; i++) {
            String iconId = "app_icon_" + (i + 1);
            // Slot view ids are looked up by name at run time, app_icon_1 through app_icon_4.
            int resId = context.getResources().getIdentifier(iconId, "id", context.getPackageName());
            Drawable appIcon = null;

            // A slot is drawn only if it has a saved package. The i < apps.size() check also
            // leaves it empty when the launcher query returned fewer than i + 1 activities.
            if (i < selectedApps.size() && i < apps.size()) {
                String selectedPackageName = selectedApps.get(i);
                ResolveInfo matchingApp = null;

                for (ResolveInfo app : apps) {
                    String pkgName = app.activityInfo.packageName;
                    if (pkgName.equals(selectedPackageName)) {
                        matchingApp = app;
                        break;
                    }
                }

                if (matchingApp != null) {
                    // Use the selected icon pack
                    if (iconPackPackage != null && !iconPackPackage.equals("default")) {
                        try {
                            appIcon = loadIconPackIcon(context, matchingApp, iconPackPackage);
                        } catch (Exception e) {
                            Log.e("FolderSquare", "Error loading icon from pack " +
                                    iconPackPackage + " for " + matchingApp.activityInfo.packageName +
                                    ", using default", e);
                        }
                        Log.d("FolderSquare", "Icon for " + matchingApp.activityInfo.packageName +
                                " from pack " + iconPackPackage + ": " + (appIcon != null ? "found" : "not found"));
                    }

                    // If icon pack didn't provide an icon, use the default app icon
                    if (appIcon == null) {
                        appIcon = matchingApp.loadIcon(context.getPackageManager());
                        Log.d("FolderSquare", "Using default icon for " + matchingApp.activityInfo.packageName);
                    }

                    // Full-quality path. The drawable is drawn at target size into a buffer. That
                    // buffer is drawn through the optional grayscale paint onto a cleared canvas.
                    // A white circle mask drawn with DST_IN then keeps only the pixels inside the
                    // circle, giving a round icon with antialiased edges. Both temporary bitmaps
                    // are recycled once the final bitmap holds the result.
                    Bitmap iconBitmap;
                    if (appIcon != null) {
                        try {
                            final Bitmap.Config iconConfig = iconBitmapConfig;

                            // Create the final high-quality bitmap directly
                            iconBitmap = Bitmap.createBitmap(iconSizePixels, iconSizePixels, iconConfig);
                            Canvas canvas = new Canvas(iconBitmap);

                            // Clear the canvas with transparent pixels
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                            // Setup paint with parameters optimized for icons
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG |
                                    Paint.FILTER_BITMAP_FLAG);
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);
                            paint.setDither(true);

                            if (grayscaleEnabled) {
                                // Create a grayscale filter
                                ColorMatrix colorMatrix = new ColorMatrix();
                                colorMatrix.setSaturation(0); // 0 = grayscale, 1 = full color
                                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
                                paint.setColorFilter(colorFilter);
                            }

                            // Create a temporary bitmap for the icon at target size
                            Bitmap scaledIconBitmap = Bitmap.createBitmap(iconSizePixels, iconSizePixels, iconConfig);
                            Canvas iconCanvas = new Canvas(scaledIconBitmap);
                            iconCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // Clear with transparent

                            // Draw original drawable directly to target size
                            appIcon.setBounds(0, 0, iconSizePixels, iconSizePixels);
                            appIcon.draw(iconCanvas);

                            // Create a mask for circular shape
                            Bitmap maskBitmap = Bitmap.createBitmap(iconSizePixels, iconSizePixels, iconConfig);
                            Canvas maskCanvas = new Canvas(maskBitmap);
                            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setAntiAlias(true);
                            maskPaint.setColor(Color.WHITE);
                            // The circle is centred in the square with a radius of half the side,
                            // so it touches all four edges and the corners become transparent.
                            maskCanvas.drawCircle(iconSizePixels/2f, iconSizePixels/2f, iconSizePixels/2f, maskPaint);

                            // Draw the icon with the paint (grayscale filter if enabled)
                            canvas.drawBitmap(scaledIconBitmap, 0, 0, paint);

                            // Apply the circular mask
                            Paint maskPaintMode = new Paint(Paint.ANTI_ALIAS_FLAG);
                            // DST_IN keeps the icon already on the canvas only where the mask is
                            // opaque, scaling its alpha by the mask's alpha. This step must come
                            // after the icon draw, because it only acts on what the canvas already
                            // holds.
                            maskPaintMode.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                            canvas.drawBitmap(maskBitmap, 0, 0, maskPaintMode);

                            // Free up memory
                            scaledIconBitmap.recycle();
                            maskBitmap.recycle();

                        } catch (Exception e) {
                            Log.e("FolderSquare", "Error creating high quality icon", e);
                            iconBitmap = null;
                        }
                    } else {
                        iconBitmap = null;
                    }

                    // Each ARGB_8888 icon costs side × side × 4 bytes, so a 138px icon costs
                    // 76,176 bytes. The 16MB cap is 16,777,216 bytes summed over the slots drawn
                    // so far.
                    if (iconBitmap != null) {
                        // Calculate approximate memory usage
                        long approxSizeBytes = iconBitmap.getByteCount();
                        totalMemoryUsed += approxSizeBytes;

                        // Memory limit: 16MB total for all icons
                        final long MAX_MEMORY = 16 * 1024 * 1024; // 16MB

                        // Once the cap is passed, this slot's bitmap is discarded and redrawn in
                        // ARGB_4444 at two bytes per pixel. This path crops with a clip path
                        // instead of a mask. With no intermediate paint, grayscale is set on a
                        // mutated drawable, whose state is then no longer shared with other
                        // drawables.
                        if (totalMemoryUsed > MAX_MEMORY) {
                            Log.w("FolderSquare", "Memory limit reached, optimizing remaining icons");

                            iconBitmap.recycle();

                            if (appIcon != null) {
                                try {
                                    // Create a smaller bitmap with lower color depth
                                    iconBitmap = Bitmap.createBitmap(
                                            iconSizePixels,
                                            iconSizePixels,
                                            Bitmap.Config.ARGB_4444 // Using 4-bit depth instead of 8-bit per channel
                                    );

                                    Canvas smallCanvas = new Canvas(iconBitmap);
                                    smallCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // Clear with transparent

                                    // Setup paint with simpler parameters
                                    Paint smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                    smallPaint.setAntiAlias(true);
                                    smallPaint.setFilterBitmap(true);

                                    // Create clip path for the circular shape
                                    Path clipPath = new Path();
                                    clipPath.addCircle(iconSizePixels/2f, iconSizePixels/2f, iconSizePixels/2f, Path.Direction.CW);
                                    smallCanvas.clipPath(clipPath);

                                    if (grayscaleEnabled) {
                                        ColorMatrix colorMatrix = new ColorMatrix();
                                        colorMatrix.setSaturation(0);
                                        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
                                        appIcon = appIcon.mutate();
                                        appIcon.setColorFilter(colorFilter);
                                    }

                                    appIcon.setBounds(0, 0, iconSizePixels, iconSizePixels);
                                    appIcon.draw(smallCanvas);
                                } catch (Exception e) {
                                    Log.e("FolderSquare", "Error creating optimized icon", e);
                                    iconBitmap = null;
                                }
                            } else {
                                iconBitmap = null;
                            }

                            // The tally swaps the discarded bytes for the new bitmap's bytes, so a
                            // 138px icon's 76,176 becomes 38,088.
                            if (iconBitmap != null) {
                                long beforeBytes = approxSizeBytes;
                                long afterBytes = iconBitmap.getByteCount();
                                totalMemoryUsed = totalMemoryUsed - beforeBytes + afterBytes;
                            }
                        }
                    }

                    // Optional hue tint from BlurConfig: iconTintAlpha is clamped to 0..100 and
                    // scaled to 0..1, and 0 skips the tint entirely.
                    if (iconBitmap != null) {
                        BlurConfig config = BlurConfig.load(context);
                        float tintAlpha = Math.max(0, Math.min(100, config.iconTintAlpha)) / 100.0f;

                        if (tintAlpha > 0) {
                            // Create a smart tint filter that preserves some luminance (detail)
                            int color = Color.HSVToColor(new float[]{
                                    BlurConfig.getEffectiveIconHue(context, config), 1.0f, 1.0f});

                            float r = (Color.red(color) / 255f);
                            float g = (Color.green(color) / 255f);
                            float b = (Color.blue(color) / 255f);

                            // 1. Calculate a Grayscale (Luminance) Matrix - keeps the light/shadow detail
                            float[] grayscaleMatrix = new float[]{
                                    0.299f * r, 0.587f * r, 0.114f * r, 0, 0,
                                    0.299f * g, 0.587f * g, 0.114f * g, 0, 0,
                                    0.299f * b, 0.587f * b, 0.114f * b, 0, 0,
                                    0, 0, 0, 1, 0
                            };

                            // 2. Interpolate between an Identity Matrix (original icon) and the Grayscale Matrix
                            float[] finalMatrix = new float[20];
                            float[] identity = new float[]{
                                    1, 0, 0, 0, 0,
                                    0, 1, 0, 0, 0,
                                    0, 0, 1, 0, 0,
                                    0, 0, 0, 1, 0
                            };

                            // Blends the identity and tinted-luminance matrices by tintAlpha,
                            // entry by entry. With a red hue (r=1, g=b=0) and tintAlpha 0.4, the
                            // red row becomes about 0.72, 0.235, 0.046, while the green and blue
                            // rows keep 0.6 of their own channel. The icon shifts toward red
                            // shades of its brightness, and alpha is untouched.
                            for (int m = 0; m < 20; m++) {
                                finalMatrix[m] = (identity[m] * (1.0f - tintAlpha)) + (grayscaleMatrix[m] * tintAlpha);
                            }

                            ColorFilter tintFilter = new ColorMatrixColorFilter(new ColorMatrix(finalMatrix));

                            // Draw the icon through the tint filter into a new bitmap
                            Bitmap bmp = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Paint p = MiscUtils.newPaint(true);
                            p.setColorFilter(tintFilter);
                            new Canvas(bmp).drawBitmap(iconBitmap, 0f, 0f, p);
                            if (bmp != iconBitmap) {
                                iconBitmap.recycle();
                            }
                            iconBitmap = bmp;
                        }

                        views.setInt(resId, "setColorFilter", Color.TRANSPARENT); // Remove previous tinting
                        views.setImageViewBitmap(resId, iconBitmap);
                        // The opacity setting is applied as view alpha, separate from any alpha
                        // inside the bitmap.
                        views.setInt(resId, "setImageAlpha", iconAlpha);
                    } else {
                        views.setImageViewResource(resId, android.R.color.transparent);
                    }
                } else {
                    views.setImageViewResource(resId, android.R.color.transparent);
                }
            } else {
                // The transparent resource clears any icon a previous update left in this slot.
                views.setImageViewResource(resId, android.R.color.transparent);
            }

            // Set click intent for each icon
            Intent clickIntent = LogHelper.newBroadcastIntent(context, FolderSquare.class,"OPEN_APP",AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
            clickIntent.putExtra("APP_POSITION", i);
            // Request codes must differ per widget and slot, because PendingIntents that differ
            // only in their extras count as the same one; widget 42, slot 3 gives 423.
            // FLAG_UPDATE_CURRENT refreshes the extras on an existing match.
            int uniqueReqCode = appWidgetId * 10 + i;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, uniqueReqCode, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(resId, pendingIntent);
        }

        // Log memory usage for debugging
        Log.d("FolderSquare", "Total memory used: " + (totalMemoryUsed / 1024 / 1024) + " MB");

        // Set dimensions based on widget size, once the host has reported it
        if (options != null && WidgetSize.width(options) > 0 && WidgetSize.height(options) > 0) {
            int widthPx = WidgetSize.width(options);
            int heightPx = WidgetSize.height(options);
            float widgetSize;
            // Short widgets are sized from their width, capped at MAX_WIDTH_FOR_SCALING; all
            // others use the smaller side, keeping the folder square. With the default thresholds,
            // 250 × 120 gives min(250, 200) = 200, and 180 × 300 gives 180. The values are applied
            // as dp.
            if (heightPx < MIN_HEIGHT_THRESHOLD) {
                widgetSize = Math.min(widthPx, MAX_WIDTH_FOR_SCALING);
            } else { widgetSize = Math.min(widthPx, heightPx);}
            views.setViewLayoutHeight(R.id.folder_widget,widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.folder_widget, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

            // The cells fd_1 to fd_4 and the four icon views are each set to 31.5% of the folder
            // side, so a 200dp folder gets 63dp cells.
            float FD = widgetSize * 0.315f;
            views.setViewLayoutHeight(R.id.fd_1, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_1, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_1, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_1, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_2, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_2, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_3, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_3, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.fd_4, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.fd_4, FD, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.app_icon_1, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_1, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_2, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_2, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_3, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_3, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_4, FD, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_4, FD, TypedValue.COMPLEX_UNIT_DIP);

        }

        // Built the same way as buildEditIntent, and attached here to the four-dot control on
        // either layout.
        Intent selIntent = WidgetUtils.newWidgetIntent(appWidgetId, context, AppSelectionActivitySquare.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        Intent configIntent = WidgetUtils.newWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        configIntent.putExtra("reconfigure", true);
        configIntent.putExtra("single_tap_action", selIntent);
        configIntent.putExtra("action_label", "Edit Folder");
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.four_dot, WidgetTapIntents.getActivity(context, appWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        // A failure while pushing the views is logged, so one bad widget does not stop onUpdate
        // from drawing the remaining ids.
        try {
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("Error updating widget: "), "FolderSquare", e);
        }
    }

    /**
     * Re-renders every FolderSquare instance from its saved geometry without waiting for a
     * framework update. Widgets with no valid saved position or size get the hint-only layout,
     * whose hint tap opens the edit flow. Each of the others gets a new HandlerThread, onto which
     * a WidgetHintTask5 is posted with that geometry, the widget id and the thread itself.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, FolderSquare.class);
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            int x = WidgetConfigureActivity.getSavedX(appWidgetId, context);
            int y = WidgetConfigureActivity.getSavedY(appWidgetId, context);
            float w = WidgetConfigureActivity.getSavedWidth(appWidgetId, context);
            float h = WidgetConfigureActivity.getSavedHeight(appWidgetId, context);

            // The application context is used for the views and intents and is handed to the
            // background task, so the task receives it rather than the caller's context.
            Context appContext = context.getApplicationContext();
            // Negative coordinates or a non-positive width or height count as unusable geometry,
            // so the widget gets only the hint and its edit tap.
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.folder_square_r);
                showHintOnly(views);
                views.setOnClickPendingIntent(R.id.folder_hint_text, buildEditIntent(appWidgetId, appContext));
                WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
                continue;
            }

            // One thread per widget, named with its id. The (int) casts truncate the saved float
            // sizes, so 150.7 becomes 150.
            HandlerThread hintThread = new HandlerThread("FolderSquareHintBlur-" + appWidgetId);
            hintThread.start();
            Handler hintHandler = new Handler(hintThread.getLooper());
            hintHandler.post(new WidgetHintTask5(appContext, x, y, (int) w, (int) h, appWidgetId, hintThread, 4));
        }
    }
}
