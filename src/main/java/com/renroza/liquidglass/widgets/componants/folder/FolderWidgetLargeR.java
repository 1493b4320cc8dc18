/*
 * Renders a home-screen folder widget that shows up to nine app icons, and launches the app behind
 * the icon that is tapped. updateWidget is the core step. It reads this widget's saved choices
 * from the "FolderWidgetPrefs" store: the package list, the icon pack, the grayscale flag and the
 * opacity. It then builds the background, draws each chosen app's icon as a circular bitmap
 * (optionally tinted), sizes the icon views, wires up tap intents and pushes the result to the
 * host. Icon-pack lookup tries three strategies in turn: an appfilter mapping (resources XML
 * first, then assets), then direct name mapping, then loose name guesses. Each icon tap sends an
 * OPEN_APP broadcast back to onReceive, which resolves the slot position against the same saved
 * package list. refreshAllWidgets handles each widget with a saved geometry on its own background
 * thread, and shows a hint layout for the rest.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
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
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.LicenseGate;
import com.renroza.liquidglass.widgets.helper.ResponsiveHeights;
import com.renroza.liquidglass.widgets.helper.ServiceHelper;
import com.renroza.liquidglass.widgets.helper.ThemeCheckerService;
import com.renroza.liquidglass.widgets.helper.WallpaperBlurHelper;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.helper.WidgetCleanup;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.WidgetHelper;
import unnamed.MiscUtils;
import unnamed.WidgetHelpers;
import unnamed.WidgetUtils;
import unnamed.WidgetHintTask5;

/**
 * Both onUpdate and onAppWidgetOptionsChanged rebuild a widget through updateWidget, so any change
 * to the rendered look belongs there.
 */
public class FolderWidgetLargeR extends AppWidgetProvider {

    // Use ARGB_8888 for best quality
    public static final Bitmap.Config iconBitmapConfig = Bitmap.Config.ARGB_8888;

    /* Hide all nine app icons and the dot container, with hint text visible */
    public static void hideAppIcons(RemoteViews rv) {
        // GONE rather than INVISIBLE, so the collapsed icon slots and dot view take no space and
        // the hint text is all that is left to see.
        rv.setViewVisibility(R.id.four_dotm, View.GONE);
        rv.setViewVisibility(R.id.app_icon_1, View.GONE);
        rv.setViewVisibility(R.id.app_icon_2, View.GONE);
        rv.setViewVisibility(R.id.app_icon_3, View.GONE);
        rv.setViewVisibility(R.id.app_icon_4, View.GONE);
        rv.setViewVisibility(R.id.app_icon_5, View.GONE);
        rv.setViewVisibility(R.id.app_icon_6, View.GONE);
        rv.setViewVisibility(R.id.app_icon_7, View.GONE);
        rv.setViewVisibility(R.id.app_icon_8, View.GONE);
        rv.setViewVisibility(R.id.app_icon_9, View.GONE);
        rv.setViewVisibility(R.id.four_dotm, View.GONE);
        rv.setViewVisibility(R.id.folder_hint_text, View.VISIBLE);
    }

    /* Helper to build a widget-edit PendingIntent for tap actions */
    public static PendingIntent buildEditPendingIntent(int appWidgetId, Context context) {
        // The app-selection intent is not started directly; it rides inside the configure intent
        // as the "single_tap_action" extra, alongside the reconfigure flag and a label.
        Intent singleTap = WidgetUtils.buildWidgetIntent(appWidgetId, context, AppSelectionActivityLargeR.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        Intent editIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        editIntent.putExtra("reconfigure", true);
        editIntent.putExtra("single_tap_action", singleTap);
        editIntent.putExtra("action_label", "Edit Folder");
        // NEW_TASK is needed because the activity starts from a PendingIntent, outside any
        // activity; CLEAR_TOP clears activities above an existing instance of the target.
        editIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these fresh extras
        // instead of keeping stale ones. updateWidget builds the same intent for the widget
        // background, so the two should be kept in step.
        return WidgetTapIntents.getActivity(
                context, appWidgetId, editIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
    }

    // Find drawable name from appfilter.xml given a component
    public static String findAppFilterDrawable(Resources resources, String packageName, String componentName, String sourcePackage) {
        // The resource XML wins when it yields a mapping. If it yields null, the assets copy is
        // tried, and whatever that parse returns is the answer, null included.
        try {
            // Method 1: Check res/xml folder
            int appfilterXmlId = resources.getIdentifier("appfilter", "xml", packageName);
            if (appfilterXmlId != 0) {
                // try-with-resources closes the XmlResourceParser. A parse error is logged and the
                // method still goes on to the assets file.
                try (XmlResourceParser parser = resources.getXml(appfilterXmlId)) {
                    String result = parseAppFilter(parser, componentName, sourcePackage);
                    if (result != null) {
                        return result;
                    }
                } catch (Exception e) {
                    Log.e("FolderWidgetLargeR", "Error reading appfilter from resources", e);
                }
            }

            // Method 2: Check assets folder
            try {
                AssetManager assetManager = resources.getAssets();
                // AssetManager.open throws when the file is absent. The catch below logs that only
                // at debug level, since a pack without an assets copy is an expected case; the
                // method then returns null.
                try (InputStream inputStream = assetManager.open("appfilter.xml")) {

                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = factory.newPullParser();
                    parser.setInput(inputStream, "UTF-8");

                    return parseAppFilter(parser, componentName, sourcePackage);
                }
            } catch (Exception e) {
                Log.d("FolderWidgetLargeR", "No appfilter.xml in assets for " + packageName);
            }
        } catch (Exception e) {
            Log.e("FolderWidgetLargeR", "Error reading appfilter.xml", e);
        }
        return null;
    }

    // Helper method to load icon from icon pack
    public static Drawable loadIconFromPack(Context context, ResolveInfo resolveInfo, String iconPackPackage) {
        // An empty name or "default" means no pack, and the caller falls back to the system icon.
        // The name must be non-null, because this check runs before any try block.
        if (iconPackPackage.isEmpty() || iconPackPackage.equals("default")) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();

            try {
                // Checks that the pack is installed before asking for its resources; a missing
                // pack yields null rather than an exception.
                pm.getPackageInfo(iconPackPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidgetLargeR", "Icon pack not found: " + iconPackPackage);
                return null;
            }

            Resources iconPackResources;
            try {
                iconPackResources = pm.getResourcesForApplication(iconPackPackage);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("FolderWidgetLargeR", "Cannot get resources for icon pack: " + iconPackPackage);
                return null;
            }

            // The appfilter format keys items by ComponentName.toString() text. An example is
            // "ComponentInfo{com.example.mail/com.example.mail.Main}". The launcher intent's
            // component is preferred; when it is missing, the same shape is built from the
            // ResolveInfo's package and activity name.
            String componentName = "";
            String packageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;

            try {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null && launchIntent.getComponent() != null) {
                    componentName = launchIntent.getComponent().toString();
                } else {
                    componentName = "ComponentInfo{" + packageName + "/" + className + "}";
                }
            } catch (Exception e) {
                Log.e("FolderWidgetLargeR", "Error getting component name", e);
                componentName = "ComponentInfo{" + packageName + "/" + className + "}";
            }

            Log.d("FolderWidgetLargeR", "Looking for component: " + componentName);

            Drawable iconDrawable = null;
            String drawableName = null;

            try {
                // The appfilter gives only a drawable name, which must then be resolved to an id
                // inside the pack's own resources; an id of 0 means the pack lists a drawable it
                // does not contain.
                drawableName = findAppFilterDrawable(iconPackResources, iconPackPackage, componentName, packageName);
                if (drawableName != null) {
                    try {
                        int iconResId = iconPackResources.getIdentifier(drawableName, "drawable", iconPackPackage);
                        if (iconResId != 0) {
                            iconDrawable = iconPackResources.getDrawable(iconResId);
                            if (iconDrawable != null) {
                                Log.d("FolderWidgetLargeR", "Found icon from appfilter: " + drawableName);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("FolderWidgetLargeR", "Error getting drawable: " + drawableName, e);
                    }
                }
            } catch (Exception e) {
                Log.e("FolderWidgetLargeR", "Error trying appfilter", e);
            }

            // First non-null result wins: appfilter mapping, then direct mapping, then alternative
            // names. Null after all three tells updateWidget to use the system icon.
            if (iconDrawable != null) {
                return iconDrawable;
            }

            iconDrawable = findIconByDirectMapping(iconPackResources, iconPackPackage, componentName, packageName);
            if (iconDrawable != null) {
                return iconDrawable;
            }

            iconDrawable = findIconByAlternativeNames(iconPackResources, iconPackPackage, packageName, className);
            if (iconDrawable != null) {
                return iconDrawable;
            }

            Log.d("FolderWidgetLargeR", "No icon found in pack " + iconPackPackage + " for " + packageName);
            return null;

        } catch (Exception e) {
            Log.e("FolderWidgetLargeR", "Error accessing icon pack: " + iconPackPackage, e);
            return null;
        }
    }

    /**
     * The stored percent defaults to 100 and is clamped to the range 50 to 100. For example, a
     * stored 30 gives 50 and a stored 120 gives 100.
     */
    public static int getIconOpacity(int widgetId, Context context) {
        int opacityPercent = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE)
                .getInt("icon_opacity_" + widgetId, 100);
        return Math.max(50, Math.min(100, opacityPercent));
    }

    /**
     * Position in the returned list is the slot index. updateWidget draws slot i from entry i, and
     * onReceive launches entry APP_POSITION, so both must see the same order. For example, "com.a,
     * com.b,,com.c" gives [com.a, com.b, com.c]. The empty piece is dropped, but a piece of only
     * spaces passes the empty check and is added as "" after trimming.
     */
    public static ArrayList getSelectedApps(int widgetId, Context context) {
        ArrayList selectedPackages = new ArrayList();
        SharedPreferences prefs = context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE);
        String packagesString = WidgetUtils.getPrefString("selected_apps_", widgetId, prefs, "");

        if (!packagesString.isEmpty()) {
            String[] packageNames = packagesString.split(",");
            for (String packageName : packageNames) {
                if (!packageName.isEmpty()) {
                    selectedPackages.add(packageName.trim());
                }
            }
        }
        return selectedPackages;
    }

    /* Method to parse appfilter.xml with package-level fallback */
    public static String parseAppFilter(XmlPullParser parser, String targetComponent, String targetPackage) {
        // An exact component match returns at once. Otherwise the whole document is scanned and
        // the first item whose package matches is returned, or null.
        String packageMatch = null; // Track if we find a package-level match
        try {
            // Starts from the parser's current event, so the parser must be freshly set up at the
            // start of the document.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        // Only <item> elements that carry both a component and a drawable
                        // attribute take part; other tags and incomplete items are passed over.
                        if (tagName != null && tagName.equals("item")) {
                            String component = null;
                            String drawable = null;
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                try {
                                    String attrName = parser.getAttributeName(i);
                                    String attrValue = parser.getAttributeValue(i);
                                    if (attrName != null && attrValue != null) {
                                        if (attrName.equals("component")) {
                                            component = attrValue;
                                        } else if (attrName.equals("drawable")) {
                                            drawable = attrValue;
                                        }
                                    }
                                } catch (Exception e) {
                                    // continue
                                }
                            }
                            if (component != null && drawable != null) {
                                // Prefer exact component match
                                if (component.equals(targetComponent)) {
                                    Log.d("FolderWidgetLargeR", "Found mapping: " + component + " -> " + drawable);
                                    return drawable;
                                }
                                // Otherwise, check for package-level match (fallback)
                                if (packageMatch == null && targetPackage != null) {
                                    // Extract package from component string
                                    String compPkg = component;
                                    // Takes the package out of the component text. For
                                    // "ComponentInfo{com.a.b/com.a.b.Main}", the text inside the
                                    // braces is "com.a.b/com.a.b.Main", and the part before the
                                    // slash is "com.a.b". Text without braces is used whole, and a
                                    // slash at index 0 is ignored.
                                    int start = compPkg.indexOf('{');
                                    int end = compPkg.lastIndexOf('}');
                                    if (start >= 0 && end > start) {
                                        compPkg = compPkg.substring(start + 1, end);
                                    }
                                    int slash = compPkg.indexOf('/');
                                    if (slash > 0) {
                                        compPkg = compPkg.substring(0, slash);
                                    }
                                    if (targetPackage.equals(compPkg)) {
                                        packageMatch = drawable; // Save first found
                                    }
                                }
                            }
                        }
                    }
                    // Every path through the loop body must advance the parser, or the while loop
                    // would spin on the same event.
                    eventType = parser.next();
                } catch (Exception e) {
                    // After an error on one event, the parser tries to step past it. If even that
                    // fails, scanning stops and whatever package match was found so far is
                    // returned.
                    try {
                        eventType = parser.next();
                    } catch (Exception e2) {
                        // Parser cannot advance any further
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidgetLargeR", "Error parsing appfilter.xml", e);
        }
        if (packageMatch != null) {
            Log.d("FolderWidgetLargeR", "appfilter: package-level match for " + targetPackage + " → " + packageMatch);
        }
        // May be null, meaning neither an exact nor a package-level match was found.
        return packageMatch;
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // A null id array means there is nothing to refresh.
        int[] ids = WidgetUtils.getWidgetIds(awm, context, FolderWidgetLargeR.class);

        if (ids != null) {
            for (int id : ids) {
                AppWidgetManager appAwm = AppWidgetManager.getInstance(context);

                // All four saved geometry values must be valid, meaning x and y at least 0 and
                // width and height above 0. Otherwise the widget gets the hint layout instead.
                int wx = WidgetConfigureActivity.getSavedX(id,context);
                int wy = WidgetConfigureActivity.getSavedY(id,context);
                float ww = WidgetConfigureActivity.getSavedWidth(id,context);
                float wh = WidgetConfigureActivity.getSavedHeight(id,context);

                Context appCtx = context.getApplicationContext();
                if (wx >= 0 && wy >= 0 && !(ww <= 0) && !(wh <= 0)) {
                    // A separate HandlerThread is created for each widget, named with its id. This
                    // method never quits the thread; the thread is passed into WidgetHintTask5
                    // together with the rectangle, the id and the constant 7.
                    HandlerThread ht = new HandlerThread("FolderWidgetLargeRHintBlur-" + id);
                    ht.start();
                    int finalId = id;
                    Handler h = new Handler(ht.getLooper());
                    // The float width and height are truncated to int, so 120.7 becomes 120.
                    h.post(new WidgetHintTask5(appCtx, wx, wy, (int) ww, (int) wh, finalId, ht, 7));
                } else {
                    // Without saved geometry, the hint layout is pushed at once on the calling
                    // thread, and a tap on the hint text opens the edit flow from
                    // buildEditPendingIntent.
                    RemoteViews rv = new RemoteViews(appCtx.getPackageName(), R.layout.folder_widget_large_r);
                    hideAppIcons(rv);
                    rv.setOnClickPendingIntent(R.id.folder_hint_text, buildEditPendingIntent(id, appCtx));
                    WidgetCaptureUpdates.update(appAwm, id, rv);
                }
            }
        }
    }

    /**
     * Try alternative icon names based on common patterns
     */
    public static Drawable findIconByAlternativeNames(Resources iconPackResources, String packageName,
                                                      String appPackageName, String className) {
        try {
            // Candidates are tried in list order. Take package com.example.mail with class
            // com.example.mail.ui.InboxActivity. The list is "com.example.mail",
            // "com_example_mail", then the package parts from last to first minus generic ones
            // ("mail", "example"), then the class's last segment "inboxactivity". Only the split
            // parts and the class segment are lowercased.
            List<String> alternativeNames = new ArrayList<>();

            alternativeNames.add(appPackageName);
            alternativeNames.add(appPackageName.replace(".", "_"));

            String[] packageParts = appPackageName.toLowerCase().split("\\.");
            for (int i = packageParts.length - 1; i >= 0; i--) {
                if (!isCommonPackagePart(packageParts[i])) {
                    alternativeNames.add(packageParts[i]);
                }
            }

            // lastIndexOf returns -1 when the class name has no dot, so the whole name is used.
            String lastPart = className.substring(className.lastIndexOf('.') + 1).toLowerCase();
            if (lastPart != null && lastPart.length() > 2 && !isCommonPackagePart(lastPart)) {
                alternativeNames.add(lastPart);
            }

            // The first candidate that resolves to a non-null drawable wins. An error on one
            // candidate is swallowed so the next one is still tried.
            for (String name : alternativeNames) {
                if (name == null || name.isEmpty()) continue;

                int resId = iconPackResources.getIdentifier(name, "drawable", packageName);
                if (resId != 0) {
                    try {
                        Drawable drawable = iconPackResources.getDrawable(resId);
                        if (drawable != null) {
                            Log.d("FolderWidgetLargeR", "Found icon from alternative format: " + name + " for " + appPackageName);
                            return drawable;
                        }
                    } catch (Exception e) {
                        // continue
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidgetLargeR", "Error trying alternative formats", e);
        }
        return null;
    }

    /* Too short or generic name parts that are not useful as icon names */
    private static boolean isCommonPackagePart(String part) {
        // Null and anything two characters or shorter count as generic, before the word list is
        // checked.
        if (part == null || part.length() <= 2) {
            return true;
        }
        switch (part) {
            case "activity":
            case "startactivity":
            case "launcher":
            case "client":
            case "mobile":
            case "android":
            case "ui":
            case "app":
            case "com":
            case "net":
            case "org":
            case "pro":
            case "apps":
            case "free":
            case "main":
            case "mainactivity":
                return true;
            default:
                return false;
        }
    }

    public static Drawable findIconByDirectMapping(Resources iconPackResources, String packageName,
                                                   String componentName, String appPackageName) {
        try {
            // The first candidate keeps the text inside the braces of componentName and turns
            // dots and slashes into underscores. A componentName shorter than two characters
            // throws here, which the outer catch turns into a null result.
            String[] possibleNames = {
                    componentName.substring(componentName.indexOf('{') + 1, componentName.length() - 1).toLowerCase()
                            .replace(".", "_").replace("/", "_"),
                    appPackageName.toLowerCase().replace(".", "_"),
                    appPackageName.toLowerCase()
            };

            // Tried in order. For "ComponentInfo{com.example.mail/com.example.mail.Main}" and
            // package com.example.mail, the candidates are
            // "com_example_mail_com_example_mail_main", then "com_example_mail", then
            // "com.example.mail".
            for (String name : possibleNames) {
                int resId = iconPackResources.getIdentifier(name, "drawable", packageName);
                if (resId != 0) {
                    try {
                        Drawable drawable = iconPackResources.getDrawable(resId);
                        if (drawable != null) {
                            Log.d("FolderWidgetLargeR", "Found icon from direct mapping: " + name + " for " + appPackageName);
                            return drawable;
                        }
                    } catch (Exception e) {
                        // continue
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FolderWidgetLargeR", "Error trying direct mapping", e);
        }
        return null;
    }

    /**
     * options may be null; the bitmap size then stays at 48dp and the final view sizing is
     * skipped. The finished views are always pushed through WidgetCaptureUpdates.update, whichever
     * layout was chosen.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These two defaults, 145 and 200, come from the default shared preferences rather than
        // FolderWidgetPrefs. They are used only in the view sizing near the end.
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The boolean stored under this class's name picks the layout. When it is false, the
        // license layout is used, and tapping it fires LicenseGate's recovery intent. The icon
        // loop and sizing below still run against whichever layout was chosen.
        if (!prefs.getBoolean("FolderWidgetLargeR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    LicenseGate.recoveryIntent(context)
            );
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.folder_widget_large_r);

            // A null blurred bitmap leaves the background image untouched, and neither tint below
            // is applied.
            Bitmap bg = WallpaperBlurHelper.loadBlurBitmap(context, appWidgetId);
            if (bg != null) {
                BlurConfig bc = BlurConfig.load(context);
                int tint = bc.getDarkLightColor();
                // A Canvas needs a mutable bitmap, so the loaded bitmap is copied first. SRC_ATOP
                // then paints the tint only where the bitmap already has alpha, so transparent
                // corners stay transparent.
                if (tint != 0) {
                    bg = bg.copy(bg.getConfig(), true);
                    Canvas cvs = new Canvas(bg);
                    Paint p = WidgetHelpers.colorPaint(tint);
                    p.setXfermode(
                            new PorterDuffXfermode(
                                    PorterDuff.Mode.SRC_ATOP
                            )
                    );
                    cvs.drawPaint(p);
                }
                views.setImageViewBitmap(R.id.background_image, bg);

                // A separate tint, applied as the ImageView's color filter; 0 means no filter is
                // set.
                int tintColor = bc.getTintColor();

                if (tintColor != 0) {
                    views.setInt(R.id.background_image, "setColorFilter", tintColor);
                }

            }

            // Hide hint text since we are updating actual widget content
            views.setViewVisibility(R.id.folder_hint_text, View.GONE);

            // Color filter for four_dotm
            int dotmOriginal = WidgetHelper.getThemedColor(
                    context,
                    views,
                    R.id.four_dotm,
                    0
            );
            views.setInt(
                    R.id.four_dotm,
                    "setColorFilter",
                    dotmOriginal
            );
        }

        ArrayList selectedApps = getSelectedApps(appWidgetId, context);
        // Absent a stored pack name, "default" is used, which skips the icon-pack lookup.
        String iconPackPackage = WidgetUtils.getPrefString("icon_pack_", appWidgetId, context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE), "default");
        // Defaults to true. When set, each icon is drawn with saturation 0, that is, in grayscale.
        boolean markAsNew = WidgetHelper.getPrefBoolean("grayscale_", appWidgetId, context.getSharedPreferences("FolderWidgetPrefs", Context.MODE_PRIVATE), true);
        int iconOpacity = getIconOpacity(appWidgetId, context);
        // Converts the percent to an alpha from 0 to 255 and clamps it to the range 128 to 255.
        // For example, 50 gives 127.5, which rounds to 128; 75 gives 191; and 100 gives 255.
        final int iconAlpha = Math.max(128, Math.min(255, Math.round(iconOpacity * 2.55f)));

        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Queried once per update. Each slot then searches this list for its package, so only apps
        // with a launcher activity can appear.
        List installedApps = packageManager.queryIntentActivities(launchIntent, 0);

        // Calculate icon size based on widget dimensions
        int iconSize = 48; // Default size
        // Sizes the icon bitmap from the smaller reported side. 80dp or less gives 36dp and 200dp
        // or more gives 64dp. A side of 140dp gives progress 0.5, so 36 + 14 = 50dp. This sets the
        // bitmap resolution only; the on-screen view size is set separately near the end.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);

            // Use the smaller dimension to ensure icons fit in the widget
            int minDimension = Math.min(minWidth, minHeight);

            // Scale icons from 36dp (small widgets) to 64dp (large widgets)
            // Formula: icon_size = 36dp + ((widget_size - 80dp) / 120dp) * 28dp
            if (minDimension <= 80) {
                iconSize = 36;
            } else if (minDimension >= 200) {
                iconSize = 64;
            } else {
                // Linear interpolation between 36dp and 64dp
                float progress = (minDimension - 80f) / 120f; // 0 to 1
                iconSize = 36 + (int)(progress * 28); // 36 to 64dp
            }

            Log.d("FolderWidgetLargeR", "Widget dimensions: " + minWidth + "x" + minHeight + ", calculated icon size: " + iconSize + "dp");
        }

        // Convert dp to pixels
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 50dp at density 2.75 is 137.5px, which rounds to 138px.
        int iconSizePx = Math.round(iconSize * density);

        Log.d("FolderWidgetLargeR", "Widget " + appWidgetId + " using icon pack: " + iconPackPackage + ", icon size: " + iconSize + "dp (" + iconSizePx + "px)");

        // Track total bitmap memory usage
        long totalBitmapsMemory = 0;
        // Counts only the final icon bitmaps. A 138px ARGB_8888 icon costs 138*138*4 = 76176
        // bytes, so nine of them stay far below the limit. With nine slots, the total passes 16 MB
        // only once icons exceed about 683px per side.
        final int MAX_MEMORY_BYTES = 16 * 1024 * 1024; // 16 MB limit

        // <<< 9-slot support >>>
        for (int i = 0; i < 9; i++) {
            int iconViewId;
            String resName = "app_icon_" + (i + 1);
            // Slot view ids are resolved by name, app_icon_1 to app_icon_9. Every slot, filled or
            // empty, gets a click intent at the bottom of this loop.
            int resId = context.getResources().getIdentifier(resName, "id", context.getPackageName());
            iconViewId = resId;

            // Slot i shows the i-th saved package. Slots beyond the saved list, or beyond the
            // number of launcher activities, get a transparent image.
            if (i < selectedApps.size() && i < installedApps.size()) {
                String targetPackage = (String) selectedApps.get(i);
                ResolveInfo matchingApp = null;

                // Takes the first launcher activity of the package. If a package has several, only
                // that first one supplies the icon.
                Iterator iter = installedApps.iterator();
                while (iter.hasNext()) {
                    ResolveInfo app = (ResolveInfo) iter.next();
                    if (app.activityInfo.packageName.equals(targetPackage)) {
                        matchingApp = app;
                        break;
                    }
                }

                if (matchingApp != null) {
                    try {
                        // If the package can no longer be found, the match is cleared and the slot
                        // falls through to the transparent image.
                        context.getPackageManager().getPackageInfo(matchingApp.activityInfo.packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.w("FolderWidgetLargeR", "Package no longer installed: " + matchingApp.activityInfo.packageName);
                        matchingApp = null;
                    }
                }

                if (matchingApp != null) {
                    Drawable icon = null;
                    // The pack icon is tried first. A null result or an exception both fall back
                    // to the app's own icon, and if that also fails the slot is left transparent.
                    if (iconPackPackage != null && !iconPackPackage.equals("default")) {
                        try {
                            icon = loadIconFromPack(context, matchingApp, iconPackPackage);
                        } catch (Exception e) {
                            Log.e("FolderWidgetLargeR", "Error loading icon from pack " + iconPackPackage + " for " + matchingApp.activityInfo.packageName + ", using default", e);
                            icon = null;
                        }
                        Log.d("FolderWidgetLargeR", "Icon for " + matchingApp.activityInfo.packageName + " from pack " + iconPackPackage + ": " + (icon != null ? "found" : "not found"));
                    }
                    if (icon == null) {
                        try {
                            icon = matchingApp.loadIcon(context.getPackageManager());
                            Log.d("FolderWidgetLargeR", "Using default icon for " + matchingApp.activityInfo.packageName);
                        } catch (Resources.NotFoundException e) {
                            Log.w("FolderWidgetLargeR", "Icon resource not found for " + matchingApp.activityInfo.packageName + ", skipping", e);
                            icon = null;
                        } catch (Exception e) {
                            Log.w("FolderWidgetLargeR", "Unexpected error loading icon for " + matchingApp.activityInfo.packageName + ", skipping", e);
                            icon = null;
                        }
                    }

                    // The icon is drawn full size into its own bitmap, then copied onto the output
                    // through the optional grayscale paint. A white circle is then drawn over it
                    // with DST_IN, which keeps output pixels only where the circle is opaque,
                    // giving a round crop. The two intermediate bitmaps are recycled; only the
                    // output is kept.
                    if (icon != null) {
                        Bitmap bitmap = null;
                        try {
                            bitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, iconBitmapConfig);
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);
                            paint.setDither(true);

                            if (markAsNew) {
                                ColorMatrix colorMatrix = new ColorMatrix();
                                // Saturation 0 maps each color to its gray level, so the icon
                                // comes out grayscale.
                                colorMatrix.setSaturation(0);
                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                                paint.setColorFilter(filter);
                            }

                            // Render the icon into its own bitmap
                            Bitmap iconBitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, iconBitmapConfig);
                            Canvas iconCanvas = new Canvas(iconBitmap);
                            iconCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            icon.setBounds(0, 0, iconSizePx, iconSizePx);
                            icon.draw(iconCanvas);

                            Bitmap circleBitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, iconBitmapConfig);
                            Canvas circleCanvas = new Canvas(circleBitmap);
                            circleCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            circlePaint.setAntiAlias(true);
                            circlePaint.setColor(Color.WHITE);
                            circleCanvas.drawCircle(iconSizePx / 2f, iconSizePx / 2f, iconSizePx / 2f, circlePaint);
                            canvas.drawBitmap(iconBitmap, 0, 0, paint);

                            // Mask the icon to a circle
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                            canvas.drawBitmap(circleBitmap, 0, 0, maskPaint);

                            iconBitmap.recycle();
                            circleBitmap.recycle();
                        } catch (Exception e) {
                            Log.e("FolderWidgetLargeR", "Error creating high quality icon", e);
                            bitmap = null;
                        }

                        if (bitmap != null) {
                            long bitmapMemoryBytes = bitmap.getByteCount();
                            totalBitmapsMemory += bitmapMemoryBytes;
                            // Over budget, the icon is redrawn into an ARGB_4444 bitmap at half
                            // the bytes per pixel. This path crops with clipPath instead of a
                            // mask. It applies grayscale to the drawable after mutate(), so the
                            // color filter does not spread to other users of the same drawable
                            // state.
                            if (totalBitmapsMemory > MAX_MEMORY_BYTES) {
                                Log.w("FolderWidgetLargeR", "Memory limit reached, optimizing remaining icons");
                                bitmap.recycle();
                                if (icon != null) {
                                    try {
                                        bitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_4444);
                                        Canvas canvas = new Canvas(bitmap);
                                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                        paint.setAntiAlias(true);
                                        paint.setFilterBitmap(true);

                                        android.graphics.Path circlePath = new android.graphics.Path();
                                        float cx = iconSizePx / 2f;
                                        float cy = iconSizePx / 2f;
                                        float radius = iconSizePx / 2f;
                                        circlePath.addCircle(cx, cy, radius, android.graphics.Path.Direction.CW);
                                        canvas.clipPath(circlePath);

                                        if (markAsNew) {
                                            ColorMatrix colorMatrix = new ColorMatrix();
                                            colorMatrix.setSaturation(0);
                                            icon = icon.mutate();
                                            icon.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                                        }

                                        icon.setBounds(0, 0, iconSizePx, iconSizePx);
                                        icon.draw(canvas);
                                    } catch (Exception e) {
                                        Log.e("FolderWidgetLargeR", "Error creating optimized icon", e);
                                        bitmap = null;
                                    }
                                }
                                if (bitmap != null) {
                                    // Swaps the discarded 8888 size for the new one in the running
                                    // total. For a 138px icon, 76176 bytes becomes 38088.
                                    totalBitmapsMemory = totalBitmapsMemory - bitmapMemoryBytes + bitmap.getByteCount();
                                }
                            }

                            // Apply Tint if enabled
                            if (bitmap != null) {
                                BlurConfig bc = BlurConfig.load(context);
                                // The tint strength is a percent clamped to the range 0 to 100 and
                                // scaled to a 0 to 1 blend factor. At 0, the icon is used as it
                                // is.
                                float alpha = Math.max(0, Math.min(100, bc.iconTintAlpha)) / 100f;

                                if (alpha > 0f) {
                                    // Builds a pure color at the configured hue, with full
                                    // saturation and full value; only its RGB channels are used
                                    // below.
                                    int tColor = Color.HSVToColor(new float[]{
                                            BlurConfig.getEffectiveIconHue(context, bc),
                                            1f,
                                            1f
                                    });
                                    float r = Color.red(tColor) / 255f;
                                    float g = Color.green(tColor) / 255f;
                                    float b = Color.blue(tColor) / 255f;

                                    // Interpolation matrix for "opacity" blend
                                    float[] mat0 = new float[]{
                                            1, 0, 0, 0, 0,
                                            0, 1, 0, 0, 0,
                                            0, 0, 1, 0, 0,
                                            0, 0, 0, 1, 0
                                    };
                                    float l = 0.299f;
                                    float m = 0.587f;
                                    float n = 0.114f;
                                    float[] mat1 = new float[]{
                                            r * l, r * m, r * n, 0, 0,
                                            g * l, g * m, g * n, 0, 0,
                                            b * l, b * m, b * n, 0, 0,
                                            0, 0, 0, 1, 0
                                    };

                                    float[] result = new float[20];
                                    for (int k = 0; k < 20; k++) {
                                        result[k] = mat0[k] * (1 - alpha) + mat1[k] * alpha;
                                    }

                                    // The tinted copy is always ARGB_8888, even when the source
                                    // came from the 4444 fallback.
                                    Bitmap tintedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    Paint paint = MiscUtils.createPaint(true);
                                    paint.setColorFilter(
                                            new ColorMatrixColorFilter(
                                                    new ColorMatrix(result)
                                            )
                                    );
                                    Canvas canvas = new Canvas(tintedBitmap);
                                    canvas.drawBitmap(
                                            bitmap,
                                            0,
                                            0,
                                            paint
                                    );

                                    if (tintedBitmap != bitmap) bitmap.recycle();
                                    bitmap = tintedBitmap;
                                }

                                // Clears any color filter left on the view before setting the new
                                // bitmap and the opacity alpha computed above.
                                views.setInt(iconViewId, "setColorFilter", 0);
                                views.setImageViewBitmap(iconViewId, bitmap);
                                views.setInt(iconViewId, "setImageAlpha", iconAlpha);
                            } else {
                                // Transparent placeholders cover every failure path: a failed
                                // render, no icon, a package that has gone, or a slot beyond the
                                // selection.
                                views.setImageViewResource(iconViewId, android.R.color.transparent);
                            }
                        } else {
                            views.setImageViewResource(iconViewId, android.R.color.transparent);
                        }
                    } else {
                        views.setImageViewResource(iconViewId, android.R.color.transparent);
                    }
                } else {
                    views.setImageViewResource(iconViewId, android.R.color.transparent);
                }
            } else {
                views.setImageViewResource(iconViewId, android.R.color.transparent);
            }

            // Taps come back to this provider as an OPEN_APP broadcast carrying the widget id and
            // the slot. onReceive reads the id under "appWidgetId", the value of
            // EXTRA_APPWIDGET_ID.
            Intent launchAppIntent = WidgetHelper.buildActionIntent(
                    context,
                    FolderWidgetLargeR.class,
                    "OPEN_APP",
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId
            );
            launchAppIntent.putExtra("APP_POSITION", i);
            // The request code appWidgetId * 9 + i gives each slot of each widget its own
            // PendingIntent. For example, widget 12 spans codes 108 to 116, and widget 13 starts
            // at 117. Without distinct codes, FLAG_UPDATE_CURRENT would overwrite one slot's
            // APP_POSITION with another's.
            PendingIntent launchAppPendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId * 9 + i,
                    launchAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(iconViewId, launchAppPendingIntent);
        }
        Log.d("FolderWidgetLargeR", "Total memory used: " + (totalBitmapsMemory / (1024 * 1024)) + " MB");

        int rawHeight = ResponsiveHeights.heightDp(
                context,
                appWidgetId,
                FolderWidgetLargeR.class.getName()
        );

        // A positive stored height is applied in dp; otherwise the root is reset to MATCH_PARENT.
        // The value is in px there, since MATCH_PARENT is a flag, not a size.
        if (rawHeight > 0) {
            views.setViewLayoutHeight(
                    R.id.folder_widget,
                    rawHeight,
                    TypedValue.COMPLEX_UNIT_DIP
            );
        } else {
            views.setViewLayoutHeight(
                    R.id.folder_widget,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    TypedValue.COMPLEX_UNIT_PX
            );
        }

        if (options != null && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                && options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)) {
            // Sizing runs only once the host has reported both sizes; until then the layout
            // keeps its own icon sizes.
            int minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float cellSize;
            // A widget shorter than the threshold (default 145) is sized by its width, capped at
            // the max-width pref (default 200); otherwise the smaller side is used. For example,
            // 250x110 gives 200, and 200 * 0.31 = 62dp. A 300x300 widget with no stored height
            // gives 93dp.
            if (minH < widgetMinHeightThreshold) {
                cellSize = Math.min(minW, widgetMaxWidthForScaling);
            } else {
                cellSize = Math.min(minW, minH);
            }
            if (rawHeight > 0) cellSize = Math.min(cellSize, (float) rawHeight);
            float scaleFactor = 0.31f;
            float newSize = cellSize * scaleFactor;
            views.setViewLayoutHeight(R.id.app_icon_1, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_1, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_2, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_2, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_3, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_3, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_4, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_4, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_5, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_5, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_6, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_6, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_7, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_7, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_8, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_8, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.app_icon_9, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_icon_9, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.four_dotm, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.four_dotm, newSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Builds the same edit intent as buildEditPendingIntent and binds it to the whole widget,
        // so a tap outside the icon slots opens the edit flow.
        Intent openAppChooserIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context, AppSelectionActivityLargeR.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        Intent editIntent = WidgetUtils.buildWidgetIntent(appWidgetId, context, WidgetConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID);
        editIntent.putExtra("reconfigure", true);
        editIntent.putExtra("single_tap_action", openAppChooserIntent);
        editIntent.putExtra("action_label", "Edit Folder");
        editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = WidgetTapIntents.getActivity(context, appWidgetId, editIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.folder_widget, pendingIntent);

        try {
            // An update failure is logged and not rethrown, so the broadcast that triggered the
            // update still completes.
            WidgetCaptureUpdates.update(appWidgetManager, appWidgetId, views);
        } catch (Exception e) {
            Log.e("FolderWidgetLargeR", "Error updating widget: " + e.getMessage(), e);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Re-renders with the new size bundle so the icon bitmap size and view sizes follow the
        // resize, then hands the widget id to WidgetConfigureActivity.scheduleResize.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        WidgetConfigureActivity.scheduleResize(appWidgetId,context);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        WidgetCleanup.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive still dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the other callbacks; only OPEN_APP is handled here.
        super.onReceive(context, intent);
        if ("OPEN_APP".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // The slot is checked against the current saved list, not the one in use when the
            // intent was built. If the list has shrunk, a tap on a stale slot does nothing, as
            // does a package with no launch intent.
            int appPosition = intent.getIntExtra("APP_POSITION", 0);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                ArrayList selectedApps = getSelectedApps(appWidgetId, context);
                if (appPosition < selectedApps.size()) {
                    String packageName = (String) selectedApps.get(appPosition);
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                    }
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs once per update broadcast, before any widget in the batch is rendered.
        ServiceHelper.startServiceIfNotStarted(context, FolderWidgetLargeR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Each widget's current option bundle drives its icon size; a bundle missing the size
            // keys leaves the 48dp default and the layout's own view sizes.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
