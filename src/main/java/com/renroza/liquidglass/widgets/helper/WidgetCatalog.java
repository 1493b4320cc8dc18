package com.renroza.liquidglass.widgets.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.CategoryWidgetCatalog;
import unnamed.WidgetCatalog2;

/**
 * Combined widget catalog built from the per-category lists.
 */
public final class WidgetCatalog {

    /**
     * This order sets the order of all(). When a widget is in several categories, the first one
     * keeps it.
     */
    public static final String[] CATEGORIES = {
            "Apps",
            "Battery",
            "Shortcuts",
            "Calendar",
            "Analog Clock",
            "Digital Clock",
            "Alarm Clock",
            "World Clock",
            "Compass",
            "Contacts",
            "Earbuds",
            "Folder",
            "AI",
            "Music",
            "Notes & Lists",
            "Health",
            "Photos",
            "Personalization",
            "Quick Settings",
            "Sound Settings",
            "Quotes & Facts",
            "Search & Google",
            "Screen Time",
            "Weather",
            "Events",
            "Focus",
            "Device Info",
    };

    /**
     * Built lazily per variant under the class lock and never reset, so later changes to the
     * category lists do not show.
     */
    private static List<WidgetItem> squareAll;
    private static List<WidgetItem> responsiveAll;

    private WidgetCatalog() {
    }

    /**
     * Returns every widget of all categories without a Play Store link, deduplicated
     * by name and class, and caches the result.
     *
     * @param variant {@code true} for the square set, {@code false} for the responsive set
     */
    public static List<WidgetItem> all(boolean variant) {
        synchronized (WidgetCatalog.class) {
            List<WidgetItem> cached = variant ? squareAll : responsiveAll;
            if (cached != null) return cached;

            ArrayList<WidgetItem> result = new ArrayList<>();
            HashSet<String> seen = new HashSet<>();
            for (String category : CATEGORIES) {
                List<WidgetItem> items = variant
                        ? WidgetCatalog2.getCategoryWidgets(category)
                        : CategoryWidgetCatalog.getWidgetsForCategory(category);
                for (WidgetItem item : items) {
                    // Play Store entries are left out of the catalog.
                    if (item.hasPlaystoreUrl()) continue;
                    // The key is name plus class name, so the same name with a different class is
                    // kept.
                    if (seen.add(key(item))) result.add(item);
                }
            }
            if (variant) {
                squareAll = result;
            } else {
                responsiveAll = result;
            }
            return result;
        }
    }

    /** Number of widgets in {@code category} without a Play Store link, over both sets. */
    public static int countFor(String category) {
        // Counts both sets without deduplication, so a widget in both lists counts twice, unlike
        // all().
        int count = 0;
        for (WidgetItem item : CategoryWidgetCatalog.getWidgetsForCategory(category)) {
            if (!item.hasPlaystoreUrl()) count++;
        }
        for (WidgetItem item : WidgetCatalog2.getCategoryWidgets(category)) {
            if (!item.hasPlaystoreUrl()) count++;
        }
        return count;
    }

    /**
     * Whether {@code category} or one of its widget names contains {@code query}
     * (trimmed, case-insensitive). A null or empty query matches every category.
     */
    public static boolean categoryMatches(String category, String query) {
        // A whitespace-only query also matches everything, unlike search(), which returns nothing
        // for it.
        String needle = query == null ? "" : query.trim().toLowerCase();
        if (needle.isEmpty() || category.toLowerCase().contains(needle)) return true;
        for (WidgetItem item : CategoryWidgetCatalog.getWidgetsForCategory(category)) {
            if (item.getName().toLowerCase().contains(needle)) return true;
        }
        for (WidgetItem item : WidgetCatalog2.getCategoryWidgets(category)) {
            if (item.getName().toLowerCase().contains(needle)) return true;
        }
        return false;
    }

    private static String key(WidgetItem item) {
        // A null class becomes "?", e.g. "Notes|?", so classless widgets with the same name
        // collapse into one.
        return item.getName() + "|" + (item.getWidgetClass() == null
                ? "?"
                : item.getWidgetClass().getName());
    }

    /**
     * Case-insensitive substring search over {@link #all} by widget name. The
     * {@code squareVariant} flag chooses which set to search.
     */
    public static List<WidgetItem> search(String query, boolean squareVariant) {
        ArrayList<WidgetItem> matches = new ArrayList<>();
        // A null or blank query yields an empty list, not the whole catalog.
        if (query == null) return matches;
        String needle = query.trim().toLowerCase();
        if (needle.isEmpty()) return matches;

        for (WidgetItem item : all(squareVariant)) {
            if (item.getName().toLowerCase().contains(needle)) matches.add(item);
        }
        return matches;
    }
}
