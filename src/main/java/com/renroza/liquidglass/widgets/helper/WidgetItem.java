/*
 * Data object for one catalog entry: name, preview layout id, two size strings, widget class,
 * required permission, a full-width flag, an optional store link and an optional description. The
 * two shorter constructors leave showFullWidth false and the link and description null. Only the
 * flag, link and description can be changed after construction. WidgetCatalog keys entries by name
 * plus class and leaves out any item whose hasPlaystoreUrl is true.
 */
package com.renroza.liquidglass.widgets.helper;

public class WidgetItem {
    private String name;
    private String sizeStr;
    private int previewLayout;
    /**
     * May be null; WidgetCatalog then uses "?" in its key.
     */
    private Class widgetClass;
    private String requiredPermission;
    private String size;
    private boolean showFullWidth;
    // Optional Play Store link. Null = treat as a free-standing widget.
    private String playstoreUrl;
    // Optional description. Null = no description.
    private String description;

    /**
     * The constructors take size before sizeStr, the reverse of the field order; since both are
     * Strings, swapped arguments still compile.
     */
    public WidgetItem(String name, int previewLayout, String size, String sizeStr, Class widgetClass, String requiredPermission) {
        this.name = name;
        this.previewLayout = previewLayout;
        this.size = size;
        this.sizeStr = sizeStr;
        this.widgetClass = widgetClass;
        this.requiredPermission = requiredPermission;
        this.showFullWidth = false;
        this.playstoreUrl = null;
        this.description = null;
    }

    public WidgetItem(String name, int previewLayout, String size, String sizeStr, Class widgetClass, String requiredPermission, boolean showFullWidth) {
        this.name = name;
        this.previewLayout = previewLayout;
        this.size = size;
        this.sizeStr = sizeStr;
        this.widgetClass = widgetClass;
        this.requiredPermission = requiredPermission;
        this.showFullWidth = showFullWidth;
        this.playstoreUrl = null;
        this.description = null;
    }

    public WidgetItem(String name, int previewLayout, String size, String sizeStr, Class widgetClass, String requiredPermission, boolean showFullWidth, String playstoreUrl, String description) {
        this.name = name;
        this.previewLayout = previewLayout;
        this.size = size;
        this.sizeStr = sizeStr;
        this.widgetClass = widgetClass;
        this.requiredPermission = requiredPermission;
        this.showFullWidth = showFullWidth;
        this.playstoreUrl = playstoreUrl;
        this.description = description;
    }

    public String getName() {
        return name;
    }


    public int getPreviewLayout() {
        return previewLayout;
    }

    public String getSize() {
        return size;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public Class getWidgetClass() {
        return widgetClass;
    }

    public String getRequiredPermission() {
        return requiredPermission;
    }

    public boolean isShowFullWidth() {
        return showFullWidth;
    }

    public void setShowFullWidth(boolean showFullWidth) {
        this.showFullWidth = showFullWidth;
    }

    public String getPlaystoreUrl() {
        return playstoreUrl;
    }

    public void setPlaystoreUrl(String playstoreUrl) {
        this.playstoreUrl = playstoreUrl;
    }

    /**
     * An empty string counts as no link, just like null, so such an item is kept by WidgetCatalog.
     */
    public boolean hasPlaystoreUrl() {
        return playstoreUrl != null && !playstoreUrl.isEmpty();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Treats null and empty alike, so callers can test this instead of checking getDescription for
     * null.
     */
    public boolean hasDescription() {
        return description != null && !description.isEmpty();
    }
}
